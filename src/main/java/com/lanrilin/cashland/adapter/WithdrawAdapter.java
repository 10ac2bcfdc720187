package com.lanrilin.cashland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> withdrawList;

    public WithdrawAdapter(Context context, ArrayList<HashMap<String, String>> withdrawList) {
        this.inflater = LayoutInflater.from(context);
        this.withdrawList = withdrawList;
    }

    @Override
    public int getCount() {
        return withdrawList.size();
    }

    @Override
    public Object getItem(int position) {
        return withdrawList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_withdraw, parent, false);
        }
        HashMap<String, String> withdraw = withdrawList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_mobile)).setText(withdraw.get(Constants.MOBILE));
        ((TextView) convertView.findViewById(R.id.txt_amount)).setText(withdraw.get("amount"));
        ((TextView) convertView.findViewById(R.id.txt_status)).setText(withdraw.get(Constants.PAYSTATUS));
        ((TextView) convertView.findViewById(R.id.txt_date)).setText(withdraw.get(Constants.PAYDATETIME));
        return convertView;
    }
}
