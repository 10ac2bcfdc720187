/*
 * SimpleAdapter fills the message and time views. getView then sets alignment and bubble color on
 * every call, including for recycled rows, so a reused row never keeps the previous sender's look.
 */
package com.lanrilin.cashland.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of chat messages and notices: text and time, support's on the left, the user's own on the right. */
public class ChatAdapter extends SimpleAdapter {

    /**
     * The same list handed to SimpleAdapter, kept so getView can read the user key, which
     * SimpleAdapter does not bind.
     */
    private ArrayList<HashMap<String, String>> messages;

    public ChatAdapter(Context context, ArrayList<HashMap<String, String>> messages) {
        super(context, messages, R.layout.item_chat, new String[]{Constants.MESSAGE, "datetime"},
                new int[]{R.id.txt_msg, R.id.txt_datetime});
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // user "0" (or no user, as in notifications) is support: left and grey; the user's own: right and green
        String user = messages.get(position).get("user");
        boolean support = user == null || user.equals("0");
        ((LinearLayout) row).setGravity(support ? Gravity.START : Gravity.END);
        row.findViewById(R.id.chat_bubble).setBackgroundColor(support ? 0xFFEEEEEE : 0xFFC8E6C9);
        return row;
    }
}
