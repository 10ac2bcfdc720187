/*
 * Shows the user's notifications. onCreate checks connectivity, shows a non-cancelable progress
 * dialog and calls loadNotifications(), which POSTs the stored user ID and unique ID through
 * Volley. The response's data.status picks the outcome: 1 fills the list through a ChatAdapter, 0
 * shows the empty-state text, 2 sends the user to login, and 9 sends the same request again. Every
 * parsed response stores headers.rendom through TokenHolder before its status is acted on.
 */
package com.lanrilin.cashland.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.adapter.ChatAdapter;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    private ListView listView;
    private TextView noNotificationText;
    private PreferenceStore session;
    /**
     * Rebuilt at the start of every loadNotifications() call, so a repeated request starts from an
     * empty list.
     */
    ArrayList<HashMap<String, String>> notificationList;

    private void loadNotifications() {
        notificationList = new ArrayList<HashMap<String, String>>();
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.USER_ID, session.getUserId());
        params.put(Constants.UNIQUE_ID, session.getUniqueId());
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.POST, Constants.NOTIFICATION, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject json = response.getJSONObject("data");
                    String msg = json.getString("message");
                    String status = json.getString("status");
                    // Stored before the status branches, so the token is saved for every status,
                    // including 9 before the request is repeated.
                    TokenHolder.setToken(response.getJSONObject("headers").getString("rendom"));
                    if (status.equals("9")) {
                        // The dialog stays up; whichever later response or error ends the chain
                        // closes it.
                        loadNotifications();
                    } else if (status.equals("1")) {
                        // Each element must carry both the message key and datetime. A missing one
                        // throws JSONException, which only prints a stack trace; rows added before
                        // it stay in the list, but no adapter is set.
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Constants.MESSAGE, obj.getString(Constants.MESSAGE));
                            // These keys must match what ChatAdapter binds: Constants.MESSAGE to
                            // txt_msg and datetime to txt_datetime. No user key is set, so every
                            // row is drawn as support, left-aligned and grey.
                            map.put("datetime", obj.getString("datetime"));
                            notificationList.add(map);
                        }
                        noNotificationText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(new ChatAdapter(NotificationActivity.this, notificationList));
                        // This branch calls dismiss, while the others call hide(), which hides the
                        // dialog but keeps it attached to the window.
                        progressDialog.dismiss();
                    } else if (status.equals("2")) {
                        Intent intent = new Intent(NotificationActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the current task, so this activity and
                        // the ones beneath it are finished and login becomes the only screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.hide();
                        // msg is the server's text for this status.
                        Toast.makeText(NotificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("0")) {
                        noNotificationText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, including the 20-second timeout, shows the same fixed toast.
                progressDialog.hide();
                Toast.makeText(NotificationActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // A 20000 ms timeout, 0 retries and a backoff of 1 give one attempt. With no response
        // after 20 seconds, the request goes to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The tag travels with the request to the app-wide queue.
        AppController.getInstance().addToRequestQueue(request, "req_notification");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        session = new PreferenceStore(this);
        // Not cancelable, so the user cannot close it while a request is in flight; only the
        // response and error handlers do.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        noNotificationText = (TextView) findViewById(R.id.txt_no_notification);
        listView = (ListView) findViewById(R.id.listview);
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            loadNotifications();
        } else {
            // Without a network only a dialog is shown. No request is made and the list stays as
            // laid out.
            DialogUtils.showConfirmDialog(this, getString(R.string.No_Internet), getString(R.string.app_name));
        }
    }
}
