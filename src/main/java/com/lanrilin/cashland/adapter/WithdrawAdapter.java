/*
 * Fills item_withdraw rows from withdrawal maps. The mobile, amount, pay status and pay date
 * values go to the four text views in the order the two arrays list them; an absent key shows as
 * empty text.
 */
package com.lanrilin.cashland.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of the withdrawal history: mobile, amount, status, date. */
public class WithdrawAdapter extends SimpleAdapter {

    public WithdrawAdapter(Context context, ArrayList<HashMap<String, String>> withdrawList) {
        super(context, withdrawList, R.layout.item_withdraw,
                new String[]{Constants.MOBILE, "amount", Constants.PAYSTATUS, Constants.PAYDATETIME},
                new int[]{R.id.txt_mobile, R.id.txt_amount, R.id.txt_status, R.id.txt_date});
    }
}
