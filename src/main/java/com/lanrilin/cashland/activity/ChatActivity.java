/*
 * Runs a message screen. It loads the message history from the server into a ListView, posts the
 * text the user types, and adds messages that arrive by local broadcast while the screen is
 * visible. onCreate builds a Volley queue pinned to the bundled certificate, loads the history if
 * the network is up, and wires the banner ad and the send button. sendMessage posts the text and,
 * on success, calls loadMessages to reload the list from the server. loadMessages clears and
 * refills the shared messages list, which MessageReceiver also appends to between onResume and
 * onPause. Both requests use requestTag and the shared progressDialog field. Each re-issues itself
 * when the server answers status 9.
 */
package com.lanrilin.cashland.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.adapter.ChatAdapter;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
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

public class ChatActivity extends AppCompatActivity {

    /**
     * Shared by the send and load requests, so both carry the same tag in the queue.
     */
    String requestTag = "req_work";// tag for the request queue.
    ListView messageList;
    EditText messageInput;
    ImageView sendButton;// buttons.
    /**
     * loadMessages replaces this list with the history; the receiver appends to it.
     */
    ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
    public ProgressDialog waitDialog;//Dialog View
    MessageReceiver receiver;
    /**
     * Each call to sendMessage or loadMessages replaces this field with a new dialog. The response
     * callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    PreferenceStore session;
    //others
    private final int mode = 1;
    private PreferenceStore sessionHelper;


    private AdView adView;
    private RequestQueue requestQueue;
    LinearLayout adContainer;
    private Button adButton;

    /**
     * Wraps the given trust manager and additionally checks the validity period of the leaf certificate.
     */
    private TrustManager[] createTrustManagers(TrustManager[] defaultTrustManager) {
        // Wraps only element 0 of the array from the factory, which must be a non-empty array
        // whose first entry is an X509TrustManager.
        final X509TrustManager tm = (X509TrustManager) defaultTrustManager[0];
        return new TrustManager[]{

                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            if (chain != null && chain.length > 0) {
                                // The leaf certificate's dates are checked first. An expired or
                                // not-yet-valid certificate fails before the delegate is
                                // consulted.
                                chain[0].checkValidity(); // Checking validity of that certificate
                            }
                            tm.checkClientTrusted(chain, authType);

                        } catch (CertificateException e) {
                            // Logged under the method name, then rethrown so the rejection still
                            // stands.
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
                            // Called only once the date check passes. The delegate trusts chains
                            // anchored in the single bundled certificate.
                            tm.checkServerTrusted(chain, authType);


                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Returns whatever the delegate reports as accepted issuers.
                        return tm.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Parses R.raw.my_cert with the BC provider, stores it as the only entry of an empty BKS key
     * store, and builds trust managers from it. It wraps them with the date check and returns a
     * TLS socket factory. The raw resource is opened and closed on every call, once per
     * connection.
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
        // A KeyStore must be loaded before use. Passing nulls gives an empty in-memory store for
        // the single entry below.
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
        // No key managers are given, so no client certificate is sent. The null random source
        // falls back to the provider default.
        context.init(null, wrappedTrustManagers, null);
        return context.getSocketFactory();
    }

    /**
     * The requested host name s is ignored. The session is always checked against one fixed host
     * name with the platform default verifier.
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
     * Shows a new blocking dialog, then posts USER_ID, UNIQUE_ID and the current text of
     * messageInput to Constants.SENDMSG. The text is read each time the request is built. A
     * status-9 repeat therefore reads the box again, which still holds the text because it is
     * cleared only on status 1.
     */
    private void sendMessage() {
        progressDialog = new ProgressDialog(this);// show please wait view.
        // Neither Back nor an outside touch can close the dialog; only the callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put(Constants.USER_ID, session.getUserId());
        params.put(Constants.UNIQUE_ID, session.getUniqueId());
        params.put(Constants.MESSAGE, messageInput.getText().toString());

        AuthJsonRequest jsObjRequest = new AuthJsonRequest(Request.Method.POST, Constants.SENDMSG, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {


                    JSONObject data = response.getJSONObject("data"); // Getting data section from response.
                    String message = data.getString("message"); // Getting message from data.
                    String status = data.getString("status"); // Getting status code from data.

                    JSONObject head = response.getJSONObject("headers"); // Getting head section from response.
                    String randomCode = head.getString("rendom"); // Getting token by random code.
                    // Saved before any status branch, so every response that parses updates the
                    // token, including replies that lead to a resend.
                    TokenHolder.setToken(randomCode); // Setting token into Token Holder.


                    if (status.equals("1")) {  // status = 1 means Success

                        // On success, the input is cleared and the list is reloaded from the
                        // server so the sent message appears. The dismiss must come before
                        // loadMessages, which overwrites progressDialog with a new dialog. In the
                        // other order, the new dialog would be closed and the old one left
                        // showing.
                        messageInput.setText("");
                        Toast.makeText(ChatActivity.this, "Message Sent", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        loadMessages();

                    } else if (status.equals("9")) { // send the message again

                        // Dismissed before resending, for the same reason: sendMessage replaces
                        // progressDialog, so dismissing afterwards would close the new dialog
                        // instead.
                        progressDialog.dismiss();
                        sendMessage();


                    } else if (status.equals("3")) {

                        // Status 3 shows the server's own message and leaves the text in the box.
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();


                    } else {
                        // Any other status string gives a generic failure toast; the text stays in
                        // the box.
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "Message Not Sent", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A body missing any expected key only closes the dialog; the input keeps its
                    // text.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including a timeout, closes the dialog and the text stays
                // unsent in the box.
                progressDialog.dismiss();
                Toast.makeText(ChatActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });


        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // 20 s timeout, no retries, multiplier 1: one attempt per call, and a timeout is reported
        // through onErrorResponse.
        requestQueue.add(jsObjRequest).setTag(requestTag);
    }

    /**
     * Posts the user id and unique id and replaces the list with the returned messages.
     */
    private void loadMessages() {

        // The dialog is created and shown before the request is queued, so even an immediate
        // callback finds it in the field to dismiss.
        progressDialog = new ProgressDialog(this);// show please wait view.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();


        Map<String, String> params = new HashMap<>();
        // set parameters
        params.put(Constants.USER_ID, session.getUserId());
        params.put(Constants.UNIQUE_ID, session.getUniqueId());

        AuthJsonRequest jsObjRequest = new AuthJsonRequest(Request.Method.POST, Constants.RCVMSG, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {


                    JSONObject data = response.getJSONObject("data"); // Getting data section from response.
                    String message = data.getString("message");
                    String status = data.getString("status"); // Getting status code from data.

                    JSONObject head = response.getJSONObject("headers"); // Getting head section from response.
                    String randomCode = head.getString("rendom"); // Getting token by random code.
                    TokenHolder.setToken(randomCode); // Setting token into Token Holder.


                    if (status.equals("1")) {  // status = 1 means Success

                        // The message array sits under a second data key inside data. Each element
                        // needs msg, user and datetime. One missing key sends control to the
                        // catch, with messages already cleared and holding only the entries parsed
                        // so far, and no new adapter set.
                        JSONArray array = data.getJSONArray("data");
                        // Clearing first makes each load replace the history rather than append to
                        // it. Entries MessageReceiver added earlier are dropped in favour of the
                        // server's list.
                        messages.clear();

                        // Loop through messages
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String msg = obj.getString("msg");
                            String user = obj.getString("user");
                            String dateTime = obj.getString("datetime");

                            // Set values
                            HashMap<String, String> map = new HashMap<>();
                            map.put("msg", msg);
                            map.put("user", user);
                            map.put("datetime", dateTime);
                            //Store into array
                            messages.add(map);
                        }

                        progressDialog.dismiss();

                        // Call the Adapter for messages
                        messageList.setAdapter(new ChatAdapter(ChatActivity.this, messages));
                        messageList.smoothScrollToPosition(messages.size());
                        // The nodata view is shown instead of the list whenever the adapter has no
                        // items.
                        messageList.setEmptyView(findViewById(R.id.nodata));

                    } else if (status.equals("9")) { // load the messages again


                        // Dismissed before the retry because loadMessages replaces progressDialog
                        // with a new dialog.
                        progressDialog.dismiss();
                        loadMessages();


                    } else {

                        // Covers every status other than 1 and 9; the list keeps its previous
                        // contents.
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "No Message Found", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A malformed body only closes the dialog; messages may already have been
                    // cleared, as noted above.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or server error ends the wait with a toast; the list is not changed.
                progressDialog.dismiss();
                Toast.makeText(ChatActivity.this, "change your network", Toast.LENGTH_SHORT).show();
            }
        });


        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Same one-attempt, 20 s policy and the same tag as sendMessage.
        requestQueue.add(jsObjRequest).setTag(requestTag);

    }


    /**
     * The views, session and requestQueue must all exist before loadMessages, because the request
     * reads session and its callbacks use messageList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        //session
        session = new PreferenceStore(this);

        //init views
        messageList = (ListView) findViewById(R.id.lvMessage);
        messageInput = (EditText) findViewById(R.id.editText1);
        sendButton = (ImageView) findViewById(R.id.button1);


        sessionHelper = new PreferenceStore(ChatActivity.this);  // Get shared helper object

        // Created here but registered only in onResume, so no pushed message is handled until the
        // screen is resumed.
        receiver = new MessageReceiver(); // Initialize message Receiver

        // Every connection is cast to HttpsURLConnection, so only https URLs work. A failure
        // building the factory or verifier is printed, and the connection keeps its defaults.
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
        // When offline, only a toast is shown. The list stays empty until a send succeeds or a
        // broadcast arrives.
        if (NetworkUtils.isNetworkAvailable(ChatActivity.this)) {
            loadMessages(); // Load all messages
        } else {
            Toast.makeText(ChatActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }


        // Reads the banner settings for the ad below. onAdOpened writes the block flag through
        // session instead.
        PreferenceStore preferenceStore = new PreferenceStore(this);

        // Wait dialog
        waitDialog = new ProgressDialog(ChatActivity.this);
        waitDialog.setCancelable(false);

        ///////////////// ad mobs banner implementation/////////////////////////////////
        adButton = (Button) findViewById(R.id.btn_ads_bottom);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Concatenation with an empty string converts the stored banner value to the ad unit id
        // string.
        adView.setAdUnitId("" +preferenceStore.getBanner3());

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

            @Override
            public void onAdOpened() {
                // Shares the static pendingCount with other screens. Starting from 0, the first
                // open moves it to 1 and hides the button. A later open then shows the button and
                // saves the block flag.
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



        // The saved flag decides the button's starting visibility. The pendingCount check below
        // can then force it visible and save the flag.
        if (preferenceStore.getBannerBlock() != true) {
            // hide ad button
            adButton.setVisibility(View.GONE);
        } else {
            // show ad button
            adButton.setVisibility(View.VISIBLE);
        }

        if (Constants.pendingCount == 1) {
            // show ad button
            adButton.setVisibility(View.VISIBLE);
            preferenceStore.setBannerBlock(true);

        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = messageInput.getText().toString(); // Get input text by user.

                // If user not Enter something then come here
                if (message.equals("") || message.length() == 0) {
                    // An empty box only shows a hint; nothing is posted.
                    Toast.makeText(ChatActivity.this, " Enter Your Problem ", Toast.LENGTH_LONG).show();
                } else if (message.length() > 0) {
                    // Connectivity is checked on every tap, not just once in onCreate.
                    if (NetworkUtils.isNetworkAvailable(ChatActivity.this)) {
                        sendMessage();
                    } else {
                        Toast.makeText(ChatActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });



    }


    /**
     * Builds an entry from the broadcast's message and datetime extras, sets user to "0", appends
     * it to messages and rebuilds the adapter. It runs only while registered, between onResume and
     * onPause. The next loadMessages replaces these entries with the server's history.
     */
    private class MessageReceiver extends BroadcastReceiver { // Broadcast Receiver for getting message when it pushes in background
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra is stored as null in the entry.
            String message = intent.getStringExtra("message");
            String dateTime = intent.getStringExtra("datetime");

            HashMap<String, String> map = new HashMap<>();
            map.put(Constants.MESSAGE, message);
            map.put("user", "0");
            map.put("datetime", dateTime);
            messages.add(map);

            messageList.setAdapter(new ChatAdapter(ChatActivity.this, messages));
            // Scrolls toward the end so the newly added entry is visible.
            messageList.smoothScrollToPosition(messages.size());

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue this activity built in onCreate.
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // screen is in front and never twice.
        LocalBroadcastManager.getInstance(ChatActivity.this).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {

        // Listen for pushed messages while the screen is visible
        super.onResume();

        // Only local broadcasts with exactly this action string reach the receiver.
        // LocalBroadcastManager delivers only within this app's process.
        IntentFilter filter = new IntentFilter("NOTIFICATION_LOCAL_BROADCAST");
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver, filter);
    }
}
