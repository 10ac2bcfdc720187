/*
 * Fetches three figures for the user (total, withdrawal and balance) from the server, shows them
 * in text views, and puts a banner ad below them. onCreate first builds the views and the progress
 * dialog. It then builds a Volley queue whose HTTPS connections use a socket factory trusting the
 * certificate bundled as a raw resource, plus a host name check against one fixed name. If the
 * network is up, it shows the dialog and calls loadBalance. loadBalance posts the stored ids,
 * saves the token from the response headers, and branches on the status string. The ad button's
 * visibility comes from a stored banner-block flag and the static Constants.pendingCount, which
 * other screens share.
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
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;
import com.google.android.gms.ads.AdListener;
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

public class BalanceReportActivity extends AppCompatActivity {


    /**
     * Shown in onCreate just before loadBalance runs. The response and error callbacks hide it.
     */
    public ProgressDialog progressDialog;

    private String logTag = "BalanceReportFragment:";
    private PreferenceStore session;
    private final int mode = 1;
    private TextView totalView, withdrawalView, balanceView;

    private AdView adView;
    private RequestQueue requestQueue;
    LinearLayout adContainer;
    private Button adButton;


    /**
     * Wraps the given trust manager and additionally checks the validity period of the leaf certificate.
     */
    private TrustManager[] createTrustManagers(TrustManager[] defaultTrustManager) {
        // Only the first trust manager in the array is wrapped. The array must be non-empty and
        // its first entry must be an X509TrustManager, or the cast fails.
        final X509TrustManager tm = (X509TrustManager) defaultTrustManager[0];
        return new TrustManager[]{

                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            if (chain != null && chain.length > 0) {
                                // A leaf certificate outside its validity dates throws
                                // CertificateException before the delegate is asked. A null or
                                // empty chain skips this check and is left to the delegate.
                                chain[0].checkValidity(); // Checking validity of that certificate
                            }
                            tm.checkClientTrusted(chain, authType);

                        } catch (CertificateException e) {
                            // Logged and then rethrown, so the certificate is still rejected.
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            if (chain != null && chain.length > 0) {
                                chain[0].checkValidity(); // Checking validity of that certificate
                            }
                            // Runs after the date check passes, so a chain must both be in date
                            // and be accepted by the key-store-backed delegate.
                            tm.checkServerTrusted(chain, authType);


                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Reports the delegate's issuers unchanged.
                        return tm.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Builds a TLS socket factory from the one certificate in R.raw.my_cert. The certificate is
     * parsed with the BC provider and stored as the only entry of a new in-memory BKS key store.
     * That store is turned into trust managers with the platform's default algorithm, and those
     * are wrapped by createTrustManagers. It is called from the HurlStack in onCreate for each
     * connection, so the resource is read again for every request.
     */
    private SSLSocketFactory createSocketFactory() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Loading CAs from an InputStream
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");

        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        InputStream cert = getResources().openRawResource(R.raw.my_cert); // Get bundled certificate file

        // Load certificate
        Certificate ca = cf.generateCertificate(cert);
        cert.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore ks = KeyStore.getInstance("BKS");
        // Loading with null stream and password creates an empty key store. A KeyStore must be
        // loaded before setCertificateEntry can be called.
        ks.load(null, null);
        ks.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);

        // Create custom trust manager
        TrustManager[] wrappedTrustManagers = createTrustManagers(tmf.getTrustManagers());

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // provider use its default source.
        context.init(null, wrappedTrustManagers, null);
        return context.getSocketFactory();
    }

    /**
     * The returned verifier ignores the requested host name s. It checks the session's certificate
     * against one fixed host name using the platform default verifier, so the result depends only
     * on the certificate presented.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                return hostnameVerifier.verify("selfsigned.cloudwaysapps.com", sslSession);
            }
        };
    }

    /**
     * Posts USER_ID and UNIQUE_ID from PreferenceStore to Constants.BALANCE. The caller shows
     * progressDialog first. Statuses 0, 1, 2 and 9, a JSON error and a network error hide it; any
     * other status string leaves it showing.
     */
    private void loadBalance() {

        Map<String, String> params = new HashMap<>();
        params.put(Constants.USER_ID, session.getUserId());
        params.put(Constants.UNIQUE_ID, session.getUniqueId());

        AuthJsonRequest jsObjRequest = new AuthJsonRequest(Request.Method.POST, Constants.BALANCE, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects data with message, status and, on success, a balance object, plus
                    // headers holding the rendom token. Any missing key throws JSONException,
                    // which the catch below handles.
                    JSONObject data = response.getJSONObject("data");
                    String message = data.getString("message");
                    String status = data.getString("status");

                    JSONObject head = response.getJSONObject("headers"); // Getting head section from response.
                    String randomCode = head.getString("rendom"); // Getting token by random code.

                    // Stored before the status check, so the token is replaced on every response
                    // that parses, including the status-9 case that re-requests.
                    TokenHolder.setToken(randomCode); //save the token

                    if (status.equals("1")) {

                        JSONObject dataobj = data.getJSONObject("balance");
                        String total = dataobj.getString("total");
                        String withdrawal = dataobj.getString("withdrawal");
                        String balance = dataobj.getString("balance");

                        // The server's strings are shown as sent, with no number formatting.
                        totalView.setText(total);
                        withdrawalView.setText(withdrawal);
                        balanceView.setText(balance);

                        progressDialog.hide();

                    } else if (status.equals("2")) {

                        // Status 2 opens LoginActivity. NEW_TASK with CLEAR_TASK clears the
                        // existing task, so Back does not return to this screen.
                        Intent intent = new Intent(BalanceReportActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                        progressDialog.hide();
                        showToast(message);


                    } else if (status.equals("0")) {

                        // Status 0 only shows the server's message; the three views keep their
                        // layout text.
                        progressDialog.hide();
                        showToast(message);

                    } else if (status.equals("9")) {

                        // Each status-9 reply queues another identical request. The dialog is
                        // hidden right after queuing, so the repeated request runs with the dialog
                        // closed.
                        loadBalance();
                        progressDialog.hide();


                    }
                } catch (JSONException e) {
                    // A malformed body only hides the dialog; the views keep what they showed
                    // before.
                    e.printStackTrace();
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reached for any Volley failure, including a timeout under the policy set below.
                progressDialog.hide();
                Toast.makeText(BalanceReportActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The policy above allows 20000 ms per attempt, 0 retries and a backoff multiplier of 1,
        // so a timeout goes straight to onErrorResponse. The tag marks this request in the queue.
        requestQueue.add(jsObjRequest).setTag("req_balance");

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters: the views and progressDialog must exist before loadBalance, because its
     * callbacks write to them. requestQueue must also be built before loadBalance adds to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_report);

        // get preferences helper obj.
        session = new PreferenceStore(this);
        //progress view
        progressDialog = new ProgressDialog(this);
        // Back cannot close the dialog; only the response callbacks hide it.
        progressDialog.setCancelable(false);

        // Text setup
        totalView = (TextView) findViewById(R.id.txt_total);
        withdrawalView = (TextView) findViewById(R.id.txt_withdrawpay);
        balanceView = (TextView) findViewById(R.id.txt_balance);

        // Each connection is cast to HttpsURLConnection, so the Constants URLs must be https or
        // the cast throws. If building the factory or verifier throws, the exception is printed
        // and the connection keeps its default settings.
        requestQueue = Volley.newRequestQueue(this, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                final HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    connection.setSSLSocketFactory(createSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return connection;
            }
        });
        //Load and View Setup
        if (NetworkUtils.isNetworkAvailable(BalanceReportActivity.this)) {
            try {
                progressDialog.show();
                loadBalance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //show offline dialog
            DialogUtils.showConfirmDialog(BalanceReportActivity.this, getString(R.string.No_Internet), getString(R.string.app_name));
        }
        ///////////////// ad mobs banner implementation/////////////////////////////////
        adButton = (Button) findViewById(R.id.btn_ads_bottom);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // String concatenation turns whatever getBanner3 returns into the ad unit id string.
        adView.setAdUnitId("" +session.getBanner3());

        adContainer = (LinearLayout) findViewById(R.id.linear_ads_bottom);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            // pendingCount is static, so ad opens on every screen that uses it add to the same
            // count. For example, starting at 0, the first open raises it to 1 and hides the
            // button. The next open shows the button and saves the block flag.
            @Override
            public void onAdOpened() {
                if (Constants.pendingCount == 1) {
                    // show ad button
                    adButton.setVisibility(View.VISIBLE);
                    session.setBannerBlock(true);

                } else {
                    // hide ad button
                    Constants.pendingCount++;
                    adButton.setVisibility(View.GONE);

                }
            }


            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });



        // The saved block flag sets the button's starting state. The pendingCount check below can
        // then force it visible and save the flag.
        if (session.getBannerBlock() != true) {
            // hide ad button
            adButton.setVisibility(View.GONE);
        } else {
            // show ad button
            adButton.setVisibility(View.VISIBLE);
        }

        if (Constants.pendingCount == 1) {
            // show ad button
            adButton.setVisibility(View.VISIBLE);
            session.setBannerBlock(true);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of this activity's own queue, which onCreate created.
        requestQueue.stop();
    }
}
