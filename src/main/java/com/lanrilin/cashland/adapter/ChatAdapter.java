package com.lanrilin.cashland.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> messages;

    public ChatAdapter(Context context, ArrayList<HashMap<String, String>> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
        }
        HashMap<String, String> message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.txt_msg)).setText(message.get(Constants.MESSAGE));
        ((TextView) convertView.findViewById(R.id.txt_datetime)).setText(message.get("datetime"));

        // user "0" (or no user, as in notifications) is support: left and grey; the user's own: right and green
        String user = message.get("user");
        boolean support = user == null || user.equals("0");
        ((LinearLayout) convertView).setGravity(support ? Gravity.START : Gravity.END);
        convertView.findViewById(R.id.chat_bubble).setBackgroundColor(support ? 0xFFEEEEEE : 0xFFC8E6C9);
        return convertView;
    }
}
