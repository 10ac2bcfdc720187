/*
 * Shows the user's withdrawal history in a list. When the view is created and the network is up,
 * it posts the user id and unique id from PreferenceStore to the withdraw-history endpoint through
 * the shared Volley queue. The response's data.status picks the outcome: "1" fills the list, "0"
 * shows the empty text, and "9" repeats the request. Every parsed response also stores
 * headers.rendom in TokenHolder. The private TLS helpers, used by the HurlStack subclass in
 * onCreateView, build a socket factory that trusts only the certificate in the raw my_cert
 * resource and a hostname verifier for one fixed name.
 */
package com.lanrilin.cashland.withdraw;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.adapter.WithdrawAdapter;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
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

public class WithdrawHistoryFragment extends Fragment {

    ArrayList<HashMap<String, String>> withdrawList = new ArrayList<>();
    HurlStack stack = null;
    InputStream inputStream = null;
    WithdrawAdapter adapter;
    private String tag = "Withdraw_HistoryFragment:";
    private TextView emptyText;
    private PreferenceStore session;
    private ListView listView;
    public ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_withdraw_history, container,
                false);

        session = new PreferenceStore(getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        // Each connection this stack creates gets the custom socket factory and hostname verifier.
        // If setting them fails, the error is printed and the connection keeps the platform
        // defaults. The cast requires an https URL.
        new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection connection;

                connection = (HttpsURLConnection) super.createConnection(url);

                try {

                    connection.setSSLSocketFactory(createSslSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return connection;
            }
        };

        emptyText = (TextView) rootView.findViewById(R.id.txt_no_withdraw);

        listView = (ListView) rootView.findViewById(R.id.listview);

        // The list starts visible, and the response handler switches to the empty text only on
        // status 0.
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // With no network the request is skipped, and the list stays visible and empty with no
        // message.
        if (NetworkUtils.isNetworkAvailable(getContext())) {

            try {
                loadWithdrawHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return rootView;
    }

    private void loadWithdrawHistory() {

        // Both ids are read from PreferenceStore and sent as the request's parameter map under the
        // Constants keys.
        Map<String, String> post_param = new HashMap<String, String>();
        post_param.put(Constants.USER_ID, session.getUserId());
        post_param.put(Constants.UNIQUE_ID, session.getUniqueId());


        AuthJsonRequest history_request = new AuthJsonRequest(Request.Method.POST, Constants.WITHDRAW_HISTORY, post_param, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    // This runs before the status branches, so the token is updated on every
                    // parsed response. A missing headers or rendom key throws and skips the
                    // branches.
                    TokenHolder.setToken(response.getJSONObject("headers").getString("rendom"));

                    // Each status-9 reply immediately sends the same request again, and every
                    // reply of 9 triggers one more request.
                    if (status.equals("9")) {
                        loadWithdrawHistory();
                        progressDialog.hide();
                    } else if (status.equals("1")) {
                        JSONArray withdrawArray = jsonObject.getJSONArray("withdraw");
                        // The list is cleared first, so a repeated load replaces the rows instead
                        // of appending to them.
                        withdrawList.clear();

                        for (int i = 0; i < withdrawArray.length(); i++) {
                            HashMap<String, String> with = new HashMap<String, String>();

                            JSONObject withObject = withdrawArray.getJSONObject(i);

                            // Each row copies four string fields. A missing key throws
                            // JSONException, which abandons the rest of this update.
                            with.put(Constants.MOBILE, withObject.getString(Constants.MOBILE));
                            with.put("amount", withObject.getString("amount"));
                            with.put(Constants.PAYSTATUS, withObject.getString(Constants.PAYSTATUS));
                            with.put(Constants.PAYDATETIME, withObject.getString(Constants.PAYDATETIME));

                            withdrawList.add(with);
                        }

                        // A new adapter is built over the same list on each successful load.
                        adapter = new WithdrawAdapter(getContext(), withdrawList);
                        listView.setAdapter(adapter);
                        progressDialog.dismiss();
                    } else if (status.equals("0")) {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        progressDialog.hide();

                    } else {
                        // Any other status restores the list view and leaves the dialog alone.
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors both show this toast, and the views keep their current
                // state.
                Toast.makeText(getContext(), "change your network", Toast.LENGTH_SHORT).show();
            }
        });

        // A 20-second timeout with zero retries and a backoff multiplier of 1 means a request that
        // times out fails once and goes straight to the error listener.
        history_request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                0,
                1.0f));
        // The shared queue records this tag, so requests can be found or cancelled by it.
        AppController.getInstance().addToRequestQueue(history_request, "req_ads");
    }

    /**
     * Wraps the first trust manager from the factory, which must be an X509TrustManager. Each
     * check first confirms that the leaf certificate is within its validity dates and then defers
     * to the original. An expired leaf therefore fails before the chain itself is checked.
     */
    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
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

    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The host name passed in is not used. The session's certificate is always checked
                // against one fixed host name.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify("selfsigned.cloudwaysapps.com", sslSession);
            }
        };
    }

    private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        SSLContext sc;
        CertificateFactory cf = null;
        try {
            // Requests the X.509 certificate factory from the provider registered as BC.
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // The certificate in the raw my_cert resource becomes the only trust anchor.
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        // An empty BKS keystore is created in memory by loading with null and given that single
        // certificate under the alias ca. The trust manager therefore accepts only chains that end
        // at it.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        // Create an SSLContext that uses our TrustManager

        sc = SSLContext.getInstance("TLS");
        // No key managers are supplied, so no client certificate is sent, and the default
        // randomness source is used. Only the wrapped trust managers are passed in.
        sc.init(null, wrappedTrustManagers, null);

        return sc.getSocketFactory();
    }
}
