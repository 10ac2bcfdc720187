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

public class UserListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> userList;

    public UserListAdapter(Context context, ArrayList<HashMap<String, String>> userList) {
        this.inflater = LayoutInflater.from(context);
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user, parent, false);
        }
        HashMap<String, String> user = userList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_username)).setText(user.get(Constants.USERNAME));
        ((TextView) convertView.findViewById(R.id.txt_mobile)).setText(user.get(Constants.MOBILE));
        ((TextView) convertView.findViewById(R.id.txt_referral_count)).setText(user.get(Constants.USERCOUNT));
        return convertView;
    }
}
