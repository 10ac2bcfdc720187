/*
 * Shows the signed-in user's downline list. On creation it builds a Volley queue whose connections
 * use a TLS socket factory that trusts only a certificate bundled as a raw resource, then posts
 * the stored user id, unique id and mobile number. createSocketFactory builds that factory from
 * the resource, createTrustManagers wraps the resulting trust manager with an extra date check,
 * and createHostnameVerifier is attached to each connection alongside it. loadUserlist stores the
 * refreshed token from each reply and, depending on the status code, fills the ListView, shows the
 * empty-state text or sends the user to the login screen. onDestroy releases the ad and stops the
 * queue.
 */
package com.lanrilin.cashland.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.adapter.UserListAdapter;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserlevelActivity extends AppCompatActivity {
    private AdView adView;
    private String tag = "UserlevelFragment:";
    private ListView listView;
    LinearLayout adContainer;
    private Button adButton;
    UserListAdapter adapter;
    public ProgressDialog progressDialog;
    private final int pageIndex = 1;
    ArrayList<HashMap<String, String>> userList;
    private TextView noUserText;
    private PreferenceStore preferenceStore;
    /**
     * Assigned in onCreate before requestQueue is built on it, so every request this activity
     * sends passes through its createConnection override.
     */
    HurlStack stack = null;
    private RequestQueue requestQueue;
    InputStream certStream = null;


    // Wraps the trust manager built from the bundled certificate
    private TrustManager[] createTrustManagers(TrustManager[] trustManagers) {
        // Only the first manager is wrapped; a factory initialised from a key store normally
        // yields one X509TrustManager, which here carries trust in the bundled certificate alone,
        // and an empty array would throw ArrayIndexOutOfBoundsException.
        X509TrustManager origTrustmanager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return origTrustmanager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                try {
                    if (certificates != null && certificates.length > 0) {

                        // Same date check and delegation as checkServerTrusted below, applied to a
                        // chain presented by a client.
                        certificates[0].checkValidity();
                    }
                    origTrustmanager.checkClientTrusted(certificates, authType);

                } catch (CertificateException e) {
                    Log.w("checkClientTrusted", e.toString());
                    // Logging and then rethrowing keeps the handshake failing; returning normally
                    // from this method would count as accepting the chain.
                    throw e;
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                try {
                    if (certificates != null && certificates.length > 0) {

                        // checkValidity compares the leaf certificate's notBefore and notAfter
                        // with the current clock and throws CertificateExpiredException or
                        // CertificateNotYetValidException, both CertificateException subclasses,
                        // so an out-of-date leaf is rejected before the delegate even sees the
                        // chain.
                        certificates[0].checkValidity();
                    }
                    origTrustmanager.checkServerTrusted(certificates, authType);
                } catch (CertificateException e) {
                    Log.w("checkServerTrusted", e.toString());
                    throw e;
                }
            }

        }};
    }

    /**
     * Builds a new factory on every call, re-reading R.raw.my_cert each time; the resulting
     * context accepts only chains anchored at that one certificate that also pass the date check
     * added by createTrustManagers.
     */
    private SSLSocketFactory createSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Load CAs from an InputStream
        // (could be from a resource or ByteArrayInputStream or ...)
        CertificateFactory cf = null;
// Create a KeyStore containing our trusted CAs
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        java.security.cert.Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

// Create a TrustManager that trusts the CAs in our KeyStore
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and null password initialises an empty store, which must
        // happen before setCertificateEntry is allowed; the alias ca becomes its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialising with this store makes the factory's trust managers use the bundled
        // certificate as their only anchor instead of the system CA set.
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager

        TrustManager[] wrappedTrustManagers = createTrustManagers(tmf.getTrustManagers());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the context pick its default source.
        context.init(null, wrappedTrustManagers, null);


        return context.getSocketFactory();
    }

    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The session is checked against the fixed certificate host name
                String correctDomain = "selfsigned.cloudwaysapps.com";
                // The hostname argument is not read: the default verifier is asked whether the
                // session's peer certificate matches the fixed name, so the answer is the same
                // whichever host the connection was opened to.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(correctDomain, session);
            }
        };
    }

    /**
     * userList is replaced with a new empty list on each call, so a status 9 resend rebuilds the
     * list from scratch instead of appending to an earlier attempt.
     */
    private void loadUserlist() {
        userList = new ArrayList<HashMap<String, String>>();
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.USER_ID, preferenceStore.getUserId());
        params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
        params.put(Constants.MOBILE, preferenceStore.getMobileNo());
        AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.POST, Constants.DOWNLINE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject json = response.getJSONObject("data");
                    Log.e("TAG", "" + json);
                    String msg = json.getString("message");
                    String status = json.getString("status");
                    JSONObject object;
                    object = response.getJSONObject("headers");
                    // The refreshed token under headers.rendom is stored before any status is
                    // checked, so every branch, including the status 9 resend, uses the newest
                    // token; a reply without headers throws JSONException and nothing below runs.
                    String tokenNew = object.getString("rendom");
                    TokenHolder.setToken(tokenNew);
                    // Status 9 sends the same request again, now carrying the token just stored,
                    // and returns so this reply's data array is never parsed.
                    if(status.equals("9")){
                        loadUserlist();
                        progressDialog.hide();
                        return;
                    }
                    else if (json.getString("status").equals("0")) {
                        noUserText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noUserText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The array is parsed before the status branches below, so replies with status
                    // 0 or 2 also need a data array; without one the JSONException skips the login
                    // redirect and the dialog handling.
                    JSONArray jsonArray = json.getJSONArray("data");
                    // Each entry becomes one map of four string fields; for example a status 1
                    // reply with three entries yields three maps, and the adapter below shows
                    // three rows.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        map.put(Constants.USERNAME, obj.getString(Constants.USERNAME));
                        map.put(Constants.MOBILE, obj.getString(Constants.MOBILE));
                        map.put(Constants.PROFILE, obj.getString(Constants.PROFILE));
                        map.put(Constants.USERCOUNT, obj.getString(Constants.USERCOUNT));
                        userList.add(map);
                    }
                    if (json.getString("status").equals("1")) {
                        adapter = new UserListAdapter(UserlevelActivity.this, userList);
                        listView.setAdapter(adapter);
                        // dismiss removes the dialog window, whereas the other branches only hide
                        // it.
                        progressDialog.dismiss();

                    } else if (json.getString("status").equals("2")) {
                        // NEW_TASK with CLEAR_TASK finishes every activity in the current task,
                        // this one included, so Back cannot return to the list after the login
                        // screen opens.
                        Intent intent = new Intent(UserlevelActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.hide();
                        Toast.makeText(UserlevelActivity.this, msg, Toast.LENGTH_SHORT).show();

                    } else if (json.getString("status").equals("0")) {
                        noUserText.setVisibility(View.VISIBLE);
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
                 Toast.makeText(UserlevelActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The tag lets the request be cancelled by tag; the retry policy above sets a 20000 ms
        // timeout, zero retries and a backoff multiplier of 1, so exactly one attempt is made.
        requestQueue.add(jsonObjectRequest).setTag("req_userlevel");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlevel);
        preferenceStore = new PreferenceStore(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        adButton = (Button) findViewById(R.id.btn_ads_bottom);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Concatenating with an empty string turns whatever getBanner1 returns into a String, with
        // null becoming the text null.
        adView.setAdUnitId(preferenceStore.getBanner1()+"");
        adContainer = (LinearLayout) findViewById(R.id.linear_ads_bottom);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adContainer.addView(adView);
        noUserText = (TextView) findViewById(R.id.txt_no_user);
        listView = (ListView)findViewById(R.id.listview);
        // Each connection gets the bundled-certificate socket factory and the fixed-name verifier
        // before Volley opens it.
        stack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {

                // The cast requires every URL sent through this queue to be https; a plain http
                // connection would throw ClassCastException here.
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    urlConnection.setSSLSocketFactory(createSocketFactory());
                    urlConnection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return urlConnection;
            }
        };
        // The queue must be built after stack is assigned, because newRequestQueue takes the stack
        // at construction, and before loadUserlist, which adds to it.
        requestQueue = Volley.newRequestQueue(this, stack);
        // Without a network the list is never requested and the screen keeps its layout's initial
        // state, with no message shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                loadUserlist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // The queue was created for this activity alone, so stopping it here shuts down its
        // dispatcher threads along with the screen.
        requestQueue.stop();
    }
}
