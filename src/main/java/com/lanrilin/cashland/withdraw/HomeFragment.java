/*
 * Drives the home screen: its tiles open other activities, and the check-in tile posts a check-in
 * request while a blocking progress dialog is shown. A successful check-in chains into
 * loadBalance, which fetches the user's balance and saves it to PreferenceStore. Both requests go
 * through the app-wide AppController queue, store the refreshed token from each reply's headers in
 * TokenHolder, and send themselves again when the reply has status 9. The fragment also carries
 * the same bundled-certificate socket factory, date-checking trust-manager wrapper and fixed-name
 * hostname verifier as UserlevelActivity.
 */
package com.lanrilin.cashland.withdraw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.activity.ChatActivity;
import com.lanrilin.cashland.activity.LoginActivity;
import com.lanrilin.cashland.activity.NotificationActivity;
import com.lanrilin.cashland.activity.ProfileActivity;
import com.lanrilin.cashland.activity.TodayTaskActivity;
import com.lanrilin.cashland.activity.UserlevelActivity;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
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

public class HomeFragment extends Fragment implements View.OnClickListener{
    View rootView;
    public ProgressDialog progressDialog;
    private PreferenceStore preferenceStore;
    HurlStack stack = null;
    InputStream certStream = null;

    // Wraps the trust manager built from the bundled certificate
    private TrustManager[] createTrustManagers(TrustManager[] trustManagers) {
        // Element 0 is the X509TrustManager built from the bundled certificate; the wrapper
        // forwards issuers and checks to it, so an empty array here would throw
        // ArrayIndexOutOfBoundsException.
        X509TrustManager origTrustmanager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return origTrustmanager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                try {
                    if (certificates != null && certificates.length > 0) {

                        // The leaf's validity window is checked against the current clock first;
                        // an expired or not-yet-valid leaf throws a CertificateException subclass
                        // before delegation.
                        certificates[0].checkValidity();
                    }
                    origTrustmanager.checkClientTrusted(certificates, authType);

                } catch (CertificateException e) {
                    Log.w("checkClientTrusted", e.toString());
                    // The exception is logged and rethrown so the chain is still refused;
                    // returning normally would mean the client chain is accepted.
                    throw e;
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                try {
                    if (certificates != null && certificates.length > 0) {

                        // Same date check as for client chains: only certificates[0], the leaf, is
                        // tested here, and the rest of the chain is left to the delegate.
                        certificates[0].checkValidity();
                    }
                    origTrustmanager.checkServerTrusted(certificates, authType);
                } catch (CertificateException e) {
                    Log.w("checkServerTrusted", e.toString());
                    // Rethrowing keeps the handshake failing after the warning is logged.
                    throw e;
                }
            }

        }};
    }

    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The session is checked against the fixed certificate host name
                String correctDomain = "selfsigned.cloudwaysapps.com";
                // The requested hostname is ignored, and the default verifier checks the session's
                // peer certificate against the fixed name, so every host gives the same answer.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(correctDomain, session);
            }
        };
    }

    /**
     * Posts the stored user id and unique id; onClick shows the progress dialog, and every path
     * through the reply and error handlers hides it again.
     */
    private void checkIn() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.USER_ID, preferenceStore.getUserId());
        params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
        AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.POST, Constants.CHECKIN, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject json = response.getJSONObject("data");
                    String msg = json.getString("message");
                    String status = json.getString("status");
                    JSONObject object;
                    object = response.getJSONObject("headers");
                    // The token under headers.rendom is stored before the status is read, so the
                    // status 9 resend below already carries it.
                    String tokenNew = object.getString("rendom");
                    TokenHolder.setToken(tokenNew);
                    // Status 9 sends the check-in again, and that new request's reply goes through
                    // this same handler.
                    if(status.equals("9")){
                        checkIn();
                        progressDialog.hide();
                    }
                    else if (status.equals("1")) {
                        // Status 1 is a successful check-in: loadBalance is queued to refresh the
                        // saved balance and the server's message is shown.
                        loadBalance();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.hide();

                    } else if (status.equals("2")) {
                        progressDialog.hide();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    } else if (status.equals("0")) {
                        progressDialog.hide();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is non-cancelable, so a malformed reply must still hide it or it
                    // would stay on screen.
                    progressDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // Network failures hide the dialog for the same reason before the toast is shown.
                progressDialog.hide();
                Toast.makeText(getContext(), "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Goes to the shared AppController queue under the tag req_ads, with a single attempt set
        // by the retry policy above: 20000 ms timeout, zero retries, multiplier 1.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "req_ads");
    }

    /**
     * Reached from a status 1 check-in and from its own status 9 branch; the reply is handled like
     * checkIn's, with the token stored before the status is read.
     */
    private void loadBalance() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.USER_ID, preferenceStore.getUserId());
        params.put(Constants.UNIQUE_ID,preferenceStore.getUniqueId());
        AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.POST, Constants.BALANCE,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject json = response.getJSONObject("data");
                    String msg = json.getString("message");
                    String status = json.getString("status");
                    JSONObject object;
                    object = response.getJSONObject("headers");
                    String tokenNew = object.getString("rendom");
                    TokenHolder.setToken(tokenNew);
                    if(status.equals("9")){
                        loadBalance();
                        progressDialog.hide();
                    }
                    else if (json.getString("status").equals("1")) {
                        // The balance sits one level deeper, at data.balance.balance, and is saved
                        // to PreferenceStore as the server's string, with no parsing.
                        JSONObject obj = json.getJSONObject("balance");
                        String balance = obj.getString("balance");
                        preferenceStore.setBalance(balance);
                    } else if (json.getString("status").equals("2")) {
                        // Status 2 clears the whole task and opens the login screen, finishing the
                        // hosting activity and this fragment.
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    } else if (json.getString("status").equals("0")) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // This error path leaves the dialog alone; when loadBalance runs after a check-in,
                // the check-in handler has already hidden it.
                Toast.makeText(getContext(), "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Tagged req_balance on the shared queue, with the same single 20000 ms attempt as
        // checkIn.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "req_balance");
    }

    /**
     * Builds a TLS socket factory trusting only the certificate in R.raw.my_cert, reading the
     * resource again on every call.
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
        // generateCertificate reads one X.509 certificate from the stream, which is closed right
        // after, before the key store is built.
        java.security.cert.Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

// Create a TrustManager that trusts the CAs in our KeyStore
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // A null stream and password give an empty BKS store, which must be loaded before the
        // certificate can be added under the alias ca.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The factory now treats the bundled certificate as its only trust anchor, replacing the
        // system CAs for connections built from this context.
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager

        TrustManager[] wrappedTrustManagers = createTrustManagers(tmf.getTrustManagers());
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered, and a null SecureRandom leaves
        // the default source in use.
        context.init(null, wrappedTrustManagers, null);


        return context.getSocketFactory();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     // The view is inflated without attaching to container, since the fragment manager attaches
     // the view returned from this method.
     rootView = inflater.inflate(R.layout.fragment_home, container, false);
        preferenceStore = new PreferenceStore(getContext());
        progressDialog = new ProgressDialog(getContext());
        // Made non-cancelable, so once the check-in tile shows it only the request handlers can
        // hide it.
        progressDialog.setCancelable(false);
     // Every tile routes to onClick, which switches on the clicked view's id.
     rootView.findViewById(R.id.profilell).setOnClickListener(this);
     rootView.findViewById(R.id.checkinview).setOnClickListener(this);
     rootView.findViewById(R.id.Taskll).setOnClickListener(this);
     rootView.findViewById(R.id.reviewTask).setOnClickListener(this);
     rootView.findViewById(R.id.userlevel).setOnClickListener(this);
     rootView.findViewById(R.id.chatll).setOnClickListener(this);
     rootView.findViewById(R.id.notification).setOnClickListener(this);
        new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {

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
     return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
        Intent intent;
        // Each navigation tile starts its activity and then applies a slide-from-right transition;
        // overridePendingTransition has to follow startActivity to affect that transition.
        switch (view.getId()){
            case R.id.notification:
                intent = new Intent(getContext(),NotificationActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.chatll:
                intent = new Intent(getContext(),ChatActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.profilell:
                intent = new Intent(getContext(),ProfileActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.checkinview:
                // The request is only queued here and Volley delivers its reply later on the main
                // thread, so show always runs before any handler calls hide.
                checkIn();
                progressDialog.show();
                break;
            case R.id.Taskll:
                intent = new Intent(getContext(),TodayTaskActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;
            case R.id.reviewTask:
                // Opens the app's own store listing through a market URI built from its package
                // name; if no installed app handles market links, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName())));
                break;
            case R.id.userlevel:
                intent = new Intent(getContext(),UserlevelActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

        }
    }
}
