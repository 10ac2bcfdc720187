/*
 * Signs a user in with mobile number, password and device identifiers, posts them through the
 * shared Volley queue, and stores the returned profile in a PreferenceStore before opening
 * MainActivity. onCreate binds the views and asks for phone-state permission. A tap on the login
 * button then reads the IMEI, validates the fields, checks connectivity and calls login, whose
 * listener branches on the server's status code. The push registration id is read from the
 * "ah_firebase" preferences both after a delay and again at every login. Helper methods build an
 * SSL socket factory and hostname verifier that trust one bundled certificate.
 */
package com.lanrilin.cashland.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.BaseActivity;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the delayed loader and login; it stays null until either of them runs, so login
     * creates it on demand.
     */
    SharedPreferences preferences;
    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Activity activity;
    private String mobileNumber;
    private String password;
    /**
     * Null until fetchImei succeeds with READ_PHONE_STATE granted; validateInput refuses to
     * proceed while it is null or empty.
     */
    private String imei;
    private String regId;
    private PreferenceStore session;
    private String logTag = "LoginActivity:";
    /**
     * Request code 1, passed with the permission request so a result can be matched to it.
     */
    private final int phonePermissionRequestCode;

    public LoginActivity() {
        phonePermissionRequestCode = 1;
    }

    /**
     * Only the first trust manager from the factory is wrapped, and it must be an X509TrustManager
     * or the cast throws ClassCastException.
     */
    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // Checks the leaf certificate's validity dates against the current time
                        // before the delegate verifies the chain; an expired or not-yet-valid leaf
                        // throws a CertificateException subclass. A null or empty chain skips this
                        // check and leaves the decision to the delegate.
                        if (chain != null && chain.length > 0) {
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (chain != null && chain.length > 0) {
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Parses one X.509 certificate from a raw resource, places it in an in-memory keystore, and
     * builds a TLS socket factory whose trust managers accept only chains ending at that
     * certificate, each also passing the leaf validity check.
     */
    private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        // The stream is closed only after generateCertificate has consumed it; an exception during
        // parsing skips the close.
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore ks = KeyStore.getInstance("BKS");
        // Loading with null arguments initialises an empty keystore; setCertificateEntry would
        // throw KeyStoreException on an uninitialised one.
        ks.load(null, null);
        ks.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The factory's trust managers trust only the single "ca" entry, not the platform's CA
        // set.
        tmf.init(ks);

        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, wrappedTrustManagers, null);
        return context.getSocketFactory();
    }


    private HostnameVerifier createHostnameVerifier() {
        // Only element 0 of this array is ever read by the verifier.
        final String[] whiteList = {"selfsigned.cloudwaysapps.com"};
        return new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                // The session is checked against the certificate's fixed host name, not the requested one
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(whiteList[0], session);
            }
        };
    }


    /**
     * The permission dialog is asynchronous; because the IMEI is read at click time, a grant made
     * after onCreate still takes effect on the next login tap.
     */
    private void requestPhonePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequestCode);
    }

    private void bindViews() {
        usernameField = (EditText) findViewById(R.id.input_username);
        passwordField = (EditText) findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        loadRegIdDelayed();
        findViewById(R.id.tvsignup).setOnClickListener(this);
    }

    /**
     * After 7000 ms on the main thread, reads the registration id into the field. login reads it
     * again itself, so a tap before the delay ends still finds the stored value.
     */
    private void loadRegIdDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                regId = preferences.getString("regId", null);
                if (!TextUtils.isEmpty(regId)) {
                    regId = preferences.getString("regId", null);
                }
            }
        }, 7000);
    }

    /**
     * Returns the literal "true" when every check passes, otherwise the message of the first
     * failing check. With an empty mobile field and no IMEI, for example, only the mobile-number
     * message is reported.
     */
    private String validateInput() {
        if (usernameField.getText().toString().length() == 0) {
            return "Please Enter Mobile_no";
        }
        else if (!DialogUtils.isPhoneNumber(usernameField.getText().toString())) {
            return "Please Enter valid Mobile_no!";
        } else if (passwordField.getText().toString().length() == 0) {
            return "Please Enter Password";
        } else if (imei == null || imei.length() == 0) {
            return "Not get imei number Please restart your application";
        }
        return "true";
    }

    /**
     * Without the permission it returns silently and leaves imei unchanged; any other failure is
     * only logged, so the caller learns of it through validateInput.
     */
    @SuppressLint("HardwareIds")
    private void fetchImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the form fields and enqueues one POST; all outcomes are handled asynchronously in the
     * listeners below, on the main thread.
     */
    private void login() {
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        }
        regId = preferences.getString("regId", null);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", usernameField.getText().toString());
        params.put("password", passwordField.getText().toString());
        params.put("imei", imei);
        params.put("iduu", session.getIduu());
        params.put("device_id", session.getDeviceId());
        // When no registration id has been stored, the fixed value "123" is sent in its place.
        params.put("token", regId != null ? regId : "123");

        AuthJsonRequest jsonObjReq = new AuthJsonRequest(
                Request.Method.POST, Constants.LOGIN_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("data");
                    object.getString("message");
                    String status = object.getString("status");
                    // The "rendom" header value is stored before the status is examined, so every
                    // parsable response replaces the token, including the status "9" case that
                    // immediately sends another login request.
                    TokenHolder.setToken(response.getJSONObject("headers").getString("rendom"));
                    // Status "9" repeats the whole login with freshly read fields and registration
                    // id. The recursive call only enqueues a request, so hiding the dialog right
                    // after it does not wait for that second reply.
                    if (status.equals("9")) {
                        login();
                        progressDialog.hide();
                        return;
                    }
                    // On status "1" the profile fields are copied into the session, then
                    // MainActivity starts and this activity finishes so back does not return here.
                    if (status.equals("1")) {
                        session.setLoggedIn(true);
                        JSONObject info = object.getJSONObject("user_data");
                        String user_id = info.getString("user_id");
                        String username = info.getString("username");
                        String referral = info.getString("referral");
                        String referral_count = info.getString("referral_count");
                        String mobile = info.getString("mobile");
                        // These values are unused, but getString still requires the keys; a
                        // missing one throws JSONException, which the catch below handles.
                        info.getString("imei");
                        info.getString("token");
                        String balance = info.getString("balance");
                        String unique_id = info.getString("unique_id");
                        String create_date = info.getString("create_date");
                        String refferal_key = info.getString("refferal_key");
                        session.setUserId(user_id);
                        session.setFname(username);
                        session.setMobileNo(mobile);
                        session.setReferral(referral);
                        session.setBalance(balance);
                        session.setUniqueId(unique_id);
                        session.setReferralKey(refferal_key);
                        session.setDate(create_date);
                        session.setReferralCount(referral_count);
                        Toast.makeText(LoginActivity.this, "Welcome...", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                        progressDialog.hide();
                        return;
                    }
                    // Status "0" shows the server's message as a toast.
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, timeout included, gets the same generic toast.
                progressDialog.hide();
                Toast.makeText(LoginActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        }
        );
        // 20000 ms timeout with zero retries, so a silent server fails once after 20 seconds; the
        // 1.0 backoff multiplier has no effect without retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Queued under the tag "req_task".
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_task");

    }

    /**
     * Shows a feedback prompt; both buttons finish the activity, while cancelling the dialog by
     * back or an outside tap leaves the login screen open.
     */
    @SuppressLint("SetTextI18n")
    private void showRatingDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setCancelable(true);

        TextView txt_description = (TextView) dialog.findViewById(R.id.txt_description);
        txt_description.setText ("How was your experience with us? Give us feedback, Thank you for your support! ");
        TextView aYes = (TextView) dialog.findViewById(R.id.btnYes);
        aYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplication().getPackageName()));
                startActivity(goMarket);
                dialog.dismiss();
                finish();
            }
        });
        TextView aNo = (TextView) dialog.findViewById(R.id.btnNo);
        aNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Back never leaves directly; it always routes through the rating dialog, which decides
     * whether to finish.
     */
    @Override
    public void onBackPressed() {
        showRatingDialog();

    }

    /**
     * The login case runs fetchImei, validation, a network check and then the request; the sign-up
     * case only opens SignUpActivity.
     */
    @Override
    public void onClick(View view) {
        String result;
        switch (view.getId()) {
            case R.id.login:
                try {
                    // The IMEI is read before validation because validateInput rejects a missing
                    // IMEI.
                    fetchImei();
                    result = validateInput();

                    // Connectivity is checked before the validation result is shown, so an offline
                    // user sees the no-internet dialog even when the fields are invalid.
                    if (!NetworkUtils.isNetworkAvailable(this.activity)) {
                        DialogUtils.showConfirmDialog(activity, getString(R.string.No_Internet), getString(R.string.app_name));
                        return;
                    }
                    if (!result.equalsIgnoreCase("true")) {
                        DialogUtils.showConfirmDialog(activity, result, getString(R.string.app_name));
                        return;
                    }
                    try {
                        mobileNumber = usernameField.getText().toString();
                        password = passwordField.getText().toString();


                        try {
                            login();
                            // Shown after the request is enqueued; Volley posts responses to the
                            // main thread, so no listener can hide the dialog before this call
                            // returns.
                            progressDialog.show();
                        } catch (Exception exception) {
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.tvsignup:
                startActivity(new Intent(this, SignUpActivity.class));
                return;
            default:
        }
    }

    /**
     * Sets up the full-screen window, creates the session store, requests permissions, binds the
     * views and starts the delayed registration-id read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        this.session = new PreferenceStore(this);
        this.activity = this;
        checkPermissions(this.activity);
        requestPhonePermission();
        bindViews();
        // An anonymous HurlStack whose createConnection applies the pinned socket factory and the
        // hostname verifier to each connection. The cast requires an https URL, and a failure
        // while building the factory is only logged, returning the connection with default TLS
        // settings.
        new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    urlConnection.setSSLSocketFactory(createSslSocketFactory());
                    urlConnection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return urlConnection;
            }
        };
    }
}
