/*
 * Fills item_user rows from maps. The values under Constants.USERNAME, MOBILE and USERCOUNT go
 * into the name, mobile and referral count views, matched by array position. SimpleAdapter shows
 * an absent key as empty text.
 */
package com.lanrilin.cashland.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of the users who joined with the user's referral key: name, mobile, their own referral count. */
public class UserListAdapter extends SimpleAdapter {

    public UserListAdapter(Context context, ArrayList<HashMap<String, String>> userList) {
        super(context, userList, R.layout.item_user,
                new String[]{Constants.USERNAME, Constants.MOBILE, Constants.USERCOUNT},
                new int[]{R.id.txt_username, R.id.txt_mobile, R.id.txt_referral_count});
    }
}
