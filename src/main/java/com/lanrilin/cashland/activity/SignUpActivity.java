/*
 * Registers a new account. onClick checks connectivity and the fields, shows the inherited
 * progressDialog and calls signUp(). signUp() POSTs the username, mobile, password, referral key,
 * IMEI and stored device ID through Volley. The response's data.status decides: 1 shows the server
 * message and closes the screen, 0 shows it and stays, and 9 sends the same request again. The
 * token in headers.rendom is saved on every parsed response before those branches.
 */
package com.lanrilin.cashland.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.BaseActivity;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameField;
    private EditText mobileField;
    private EditText passwordField;
    private EditText referralField;
    private PreferenceStore session;

    /**
     * Checks in a fixed order and returns the first failure message, or the string true when all
     * checks pass; the caller compares against that string. The referral field is optional and
     * never checked. Example: username a with an empty mobile gives Please Enter Mobile_no, and
     * neither the number format nor the password is looked at.
     */
    private String validateInput() {
        if (usernameField.getText().toString().length() == 0) {
            return "Please Enter Username";
        } else if (mobileField.getText().toString().length() == 0) {
            return "Please Enter Mobile_no";
        } else if (!DialogUtils.isPhoneNumber(mobileField.getText().toString())) {
            return "Please Enter valid Mobile_no!";
        } else if (passwordField.getText().toString().length() == 0) {
            return "Please Enter Password";
        }
        return "true";
    }

    // The IMEI as login reads it, "" when it can't be had
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String fetchImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // 0 is PackageManager.PERMISSION_GRANTED. Without the permission getDeviceId is never
            // called and the empty string is sent.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == 0) {
                String imei = telephonyManager.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (Exception e) {
            // Any exception from the service lookup or getDeviceId is printed, and the method
            // falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }

    private void signUp() {
        Map<String, String> params = new HashMap<>();
        params.put(Constants.USERNAME, usernameField.getText().toString());
        params.put(Constants.MOBILE, mobileField.getText().toString());
        // Sent as typed, without trimming, like every field here.
        params.put("password", passwordField.getText().toString());
        params.put(Constants.REF, referralField.getText().toString());
        params.put("imei", fetchImei());
        // Read from PreferenceStore rather than the device; whatever the store holds at this
        // moment is sent.
        params.put("device_id", session.getDeviceId());

        AuthJsonRequest request = new AuthJsonRequest(
                Request.Method.POST, Constants.SIGNUP_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("data");
                    String message = object.getString("message");
                    String status = object.getString("status");
                    TokenHolder.setToken(response.getJSONObject("headers").getString("rendom"));
                    if (status.equals("9")) {
                        // Rebuilds params from the fields as they are now, so any edits made since
                        // the tap go out in the repeat. The dialog stays up meanwhile.
                        signUp();
                    } else if (status.equals("1")) {
                        progressDialog.hide();
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Returns to the previous screen; this branch stores no login state.
                        finish();
                    } else if (status.equals("0")) {
                        progressDialog.hide();
                        // The screen stays with the fields as entered, so the user can correct
                        // them and tap again.
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(SignUpActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // One attempt with a 20-second timeout and no retries, the same policy
        // NotificationActivity uses.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "req_signup");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_signup) {
            String result = validateInput();
            // validateInput ran first, but its result is read only after this check, so with no
            // network the connection dialog takes priority over any field message.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                DialogUtils.showConfirmDialog(this, getString(R.string.No_Internet), getString(R.string.app_name));
                return;
            }
            // Case-insensitive compare against the true marker; none of the failure messages
            // equals it.
            if (!result.equalsIgnoreCase("true")) {
                DialogUtils.showConfirmDialog(this, result, getString(R.string.app_name));
                return;
            }
            // progressDialog comes from BaseActivity. Only the status 0 and 1 branches and the
            // error listener close it.
            progressDialog.show();
            signUp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        session = new PreferenceStore(this);
        usernameField = (EditText) findViewById(R.id.input_username);
        mobileField = (EditText) findViewById(R.id.input_mobile);
        passwordField = (EditText) findViewById(R.id.input_password);
        referralField = (EditText) findViewById(R.id.input_referral);
        // Only the sign-up button is wired to onClick, which still checks the view ID before
        // acting.
        findViewById(R.id.btn_signup).setOnClickListener(this);
    }
}
