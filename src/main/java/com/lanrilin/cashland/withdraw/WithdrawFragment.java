/*
 * Collects a mobile number, an amount and a picked screenshot image, and posts them as a payout
 * request through the app's shared Volley queue. The rate-us button checks storage permission,
 * requesting it under code 123 when needed, and then opens the image chooser under request code
 * 291. onActivityResult decodes the picked image, shows it and stores it as Base64 JPEG, then
 * forwards the result to the chooser, whose callback sets thumbnailPath on the UI thread. The send
 * button requires valid input, a network connection, a non-null thumbnailPath and a stored current
 * task of "0" before submitPayment runs. The response handler stores the returned token and
 * branches on the status code, and a media folder on external storage is emptied when the view and
 * the fragment are destroyed.
 */
package com.lanrilin.cashland.withdraw;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.activity.LoginActivity;
import com.lanrilin.cashland.activity.MainActivity;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for the image and both buttons, as spinner listener and as
 * image chooser listener, so all of these callbacks share the fields below.
 */
public class WithdrawFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, ImageChooserListener {

    /**
     * Backs the spinner, and onItemSelected indexes it by position, so the adapter and this array
     * must keep the same entries; submitPayment sends the literal "PAYTM", not the selected entry.
     */
    String[] paymentModes = {"PAYTM"};
    InputStream certStream = null;
    /**
     * Set only in onActivityResult from the decoded bitmap and sent as the BARCODE parameter; if
     * no image was decoded, the map entry is null.
     */
    String barcodeBase64;
    private ImageView barcodeImage;
    private TextInputLayout mobileLayout;
    private TextInputLayout amountLayout;
    /**
     * Shown by onClick before submitting and hidden by the response and error listeners, so each
     * path that ends a request must hide it.
     */
    public ProgressDialog progressDialog;
    private Button sendButton;
    private Button rateUsButton;
    private Spinner stateSpinner;
    private PreferenceStore session;
    private ImageChooserManager imageChooser;
    /**
     * Set to 291 in openImageChooser and reused by recreateImageChooser, so a rebuilt manager uses
     * the same request code as the one that started the pick.
     */
    private int chooserType;
    /**
     * Whatever choose() returned; recreateImageChooser passes it to reinitialize so a rebuilt
     * manager can resume the pending pick.
     */
    private String mediaPath;
    /**
     * Set only in onImageChosen; onClick will not submit while it is null.
     */
    private String thumbnailPath;
    private String originalPath;
    private boolean resultReceived = false;
    private File imageFile = null;
    private boolean pendingUpload = false;
    private String selectedState;
    int selectedIndex = 0;

    /**
     * Built in onCreateView from the raw key store resource; it stays null if any step there
     * throws, because that exception is dropped.
     */
    HurlStack httpStack = null;

    /**
     * Takes the first manager, cast to X509TrustManager, and returns a single wrapper that
     * delegates accepted issuers and the chain check to it.
     */
    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[] {
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        // The leaf certificate's validity dates are checked first, then the whole
                        // chain goes to the wrapped manager. Any failure is logged and rethrown,
                        // so the handshake fails.
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            }
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                }
        };
    }

    /**
     * Reads one certificate from the raw resource and places it alone in an empty BKS store under
     * the alias "ca". Trust managers built from that store are wrapped and used in a TLS context.
     * It is called once per connection by the anonymous HurlStack in onCreateView.
     */
    private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        InputStream certificate = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(certificate);
        certificate.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // A KeyStore must be loaded before entries can be added; loading from null gives an empty
        // store instead of reading a file.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(trustManagerFactory.getTrustManagers());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, and a null random source makes
        // the context use its default.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    private HostnameVerifier createHostnameVerifier() {
        // Checks the session against the fixed host name of the server certificate
        return new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify("selfsigned.cloudwaysapps.com", session);
            }
        };
    }

    /**
     * Returns the literal "true" on success or else the first error message, checking mobile
     * emptiness, then mobile format, then amount emptiness. For example, with both fields empty it
     * returns the mobile message. The amount is only checked for being non-empty.
     */
    private String validateInput() {
        String mobileno = mobileLayout.getEditText().getText().toString();
        String amount = amountLayout.getEditText().getText().toString();

        if (mobileno.length() == 0) {
            return "Please Enter Mobile_no";
        } else {
            if (!DialogUtils.isPhoneNumber(mobileno)) {
                return "Please Enter valid Mobile_no!";
            }
        }
        if (amount.length() == 0) {
            return "Please Enter Amount";
        }
        return "true";
    }

    /**
     * Builds a fresh manager on every call and clears older chooser files before starting a pick.
     * The result returns through onActivityResult with request code 291.
     */
    private void openImageChooser() {
        chooserType = 291;
        imageChooser = new ImageChooserManager(this, 291, true);
        imageChooser.setImageChooserListener(this);
        imageChooser.clearOldFiles();

        try {
            // If choose() throws, the exception is only printed and mediaPath keeps its previous value.
            mediaPath = imageChooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by onActivityResult when the manager is null at the time a result arrives, for example
     * if the fragment was recreated. It rebuilds the manager from chooserType and mediaPath.
     */
    private void recreateImageChooser() {
        imageChooser = new ImageChooserManager(this, chooserType, true);
        imageChooser.setImageChooserListener(this);
        imageChooser.reinitialize(mediaPath);
    }

    /**
     * Reads the field values at call time, so a resend after status "9" uses whatever the fields
     * hold then. The request is queued with the tag "req_ads".
     */
    private void submitPayment() {

        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.USER_ID, session.getUserId());
        params.put(Constants.UNIQUE_ID, session.getUniqueId());
        params.put(Constants.MOBILE, mobileLayout.getEditText().getText().toString().trim());
        params.put("amount", amountLayout.getEditText().getText().toString().trim());
        params.put(Constants.PAYMENTBY, "PAYTM");
        params.put(Constants.BARCODE,barcodeBase64);

        final AuthJsonRequest jsObjRequest = new AuthJsonRequest(Request.Method.POST,
                Constants.PAYTM_REQUEST,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must contain data.message, data.status and headers.rendom.
                            // Any missing key throws JSONException, which only hides the dialog.
                            JSONObject object = response.getJSONObject("data");
                            String message = object.getString("message");
                            String status = object.getString("status");
                            JSONObject headers = response.getJSONObject("headers");
                            // The token is stored before the status is examined, so every parsable
                            // reply updates it, including a reply that triggers a resend.
                            TokenHolder.setToken(headers.getString("rendom"));
                            // Status "1" shows the message in the shared confirm dialog; its
                            // button closes the dialog and opens MainActivity.
                            if (status.equals("1")) {

                                progressDialog.hide();
                                DialogUtils.showConfirmDialog(getActivity(), message, WithdrawFragment.this.getString(R.string.app_name));
                                DialogUtils.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogUtils.confirmDialog.dismiss();
                                        WithdrawFragment.this.startActivity(new Intent(getContext(), MainActivity.class));
                                    }
                                });

                            } else if (status.equals("0")) {
                                // Status "0" keeps the user on this screen with the server's
                                // message as a toast.
                                progressDialog.hide();
                                showToast(message);
                            } else if (status.equals("2")) {
                                // Status "2" starts LoginActivity in a cleared task, so the back
                                // stack is dropped, and then shows the message.
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                WithdrawFragment.this.startActivity(intent);
                                progressDialog.hide();
                                showToast(message);
                            } else if (status.equals("9")) {
                                // Status "9" sends the same request again, carrying the token just
                                // stored. A status outside "0", "1", "2" and "9" leaves the dialog
                                // showing.
                                submitPayment();
                                progressDialog.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                        }
                    }
                },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or HTTP error hides the progress dialog and shows this same short
                // toast, whatever its cause.
                progressDialog.hide();
                Toast.makeText(getContext(),
                        "change your network", Toast.LENGTH_SHORT).show();
            }
        });
        // A 20000 ms timeout with zero retries and a backoff multiplier of 1.0 means one attempt;
        // after 20 s without a reply the error listener runs.
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(jsObjRequest, "req_ads");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
        session = new PreferenceStore(getContext());
        // Created here so it exists before any click can call show().
        progressDialog = new ProgressDialog(getContext());
        // Non-cancelable, so Back does not close it. Only the response and error handlers and the
        // task check in onClick hide or dismiss it.
        progressDialog.setCancelable(false);

        // Loads the raw resource as a password-protected BKS store and uses that one store for
        // both key managers and trust managers of a TLS context. Any exception leaves httpStack
        // null without notice.
        try
        {

            certStream = getContext().getResources().openRawResource(R.raw.my_cert);

            KeyStore keyStore = KeyStore.getInstance("BKS");
            char[] pass = "bks*password".toCharArray();
            keyStore.load(certStream, pass);
            certStream.close();

            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance("X509");
            keyManagerFactory.init(keyStore, pass);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance("X509");
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(),
                    trustManagerFactory.getTrustManagers(), null);

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            // A null UrlRewriter leaves request URLs unchanged; only the socket factory is
            // customised.
            httpStack = new HurlStack(null, socketFactory);
        } catch (Exception ex){

        }

        mobileLayout = (TextInputLayout) view.findViewById(R.id.input_layout_mobile);
        amountLayout = (TextInputLayout) view.findViewById(R.id.input_layout_amount);
        barcodeImage = (ImageView) view.findViewById(R.id.img_choose_barcode);
        barcodeImage.setOnClickListener(this);
        sendButton = (Button) view.findViewById(R.id.img_send);
        sendButton.setOnClickListener(this);
        rateUsButton =(Button) view.findViewById(R.id.img_rateus);
        rateUsButton.setOnClickListener(this);
        stateSpinner = (Spinner) view.findViewById(R.id.spinner_state);
        stateSpinner.setOnItemSelectedListener(this);

        // Entries come from paymentModes, so the spinner shows exactly what onItemSelected can
        // index.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, paymentModes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        stateSpinner.setAdapter(spinnerArrayAdapter);
        NetworkUtils.isNetworkAvailable(getContext());
        // This stack is built but not handed to any request
        new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);

                try {
                    connection.setSSLSocketFactory(createSslSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        };
        return view;
    }

    /**
     * Accepts only RESULT_OK with request code 291 or 294. It decodes the picked image, shows it,
     * stores its Base64 form and then hands the result to the chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291
                || requestCode == 294)) {
            if (imageChooser == null) {
                recreateImageChooser();
            }

            // The bitmap is decoded from the returned content URI, not from the chooser's own
            // output file, so barcodeBase64 and thumbnailPath come from separate sources.
            Uri imageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
            } catch (IOException e) {
                // An image that cannot be read is not taken, so no screenshot is set.
                e.printStackTrace();
                return;
            }
            barcodeImage.setImageBitmap(bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail, so the encoded size grows with the image's
            // resolution.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT adds line breaks to the output, and they are sent as part of the
            // parameter.
            barcodeBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // Lets the chooser process the same result; it then calls onImageChosen or onError,
            // which sets thumbnailPath or does nothing.
            imageChooser.submit(requestCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {

        // 123 is the code used by both request paths in checkStoragePermission. A grant opens the
        // chooser directly, and a denial does nothing.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageChooser();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Work is reposted to the UI thread because it updates the image view and the fields onClick
     * reads.
     */
    @Override
    public void onImageChosen(final com.kbeanie.imagechooser.api.ChosenImage file) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultReceived = true;
                // originalPath and thumbnailPath come from getFilePathOriginal() and getFileThumbnail(), and imageFile also uses
                // getFileThumbnail(), the thumbnail path.
                originalPath = file.getFilePathOriginal();
                thumbnailPath = file.getFileThumbnail();
                if(file != null){
                    imageFile = new File(file.getFileThumbnail());
                    barcodeImage.setImageURI(Uri.parse(thumbnailPath));
                }
            }
        });
    }

    /**
     * Only the first image of a multi-pick is used, through the same path as a single pick.
     */
    @Override
    public void onImagesChosen(final com.kbeanie.imagechooser.api.ChosenImages files) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageChosen(files.getImage(0));
            }
        });

    }

    public void showToast(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Below API 23 storage permission is granted at install, so it returns true. At 23 and above,
     * if the permission is missing, it either shows a rationale dialog whose positive button
     * requests it or requests it directly. In both cases it returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission(){
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (android.support.v4.app.ActivityCompat
                        .shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Write storage permission is necessary to choose image!!!");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()  {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        WithdrawFragment.this.requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();


                } else {
                    requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }
                return false;
            }
            else {
                return true;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onError(final String s) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Chooser messages are not shown
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears plain files from a fixed media folder under external storage. File.delete fails
        // on non-empty subdirectories, so nested content stays. onDestroy() repeats the same cleanup with
        // the same path, and both must be changed together.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + "com.colors.colourspay" + "/WALLET/Media");

        if (file.isDirectory()) {

            String[] children = file.list();

            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();

            }


        }

    }

    /**
     * Saves the chooser state and the picked paths under fixed keys; any code reading this bundle
     * must use the same key names.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("activity_result_over", resultReceived);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", mediaPath);
        outState.putString("orig", originalPath);
        outState.putString("thumb", thumbnailPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * The rate-us button starts the image pick, and the send button starts the submit checks; both
     * share one handler keyed on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_rateus:
               if(checkStoragePermission()){
                    openImageChooser();
                }
                break;

            case R.id.img_send:

                String validate = validateInput();
                // The network check decides first: with no connection the No_Internet dialog is
                // shown even if validation also failed.
                boolean networkConnection = NetworkUtils.isNetworkAvailable(getContext());
                if (networkConnection) {
                    if (validate.equalsIgnoreCase("true")) {
                        try{

                            // A screenshot is needed even when the fields are valid; thumbnailPath
                            // is set only by the chooser callback.
                            if(thumbnailPath == null){
                                Toast.makeText(getContext(), "Please Upload 5star Review Screenshot", Toast.LENGTH_SHORT).show();
                            } else {
                                progressDialog.show();
                                // Only a stored current task of "0" allows a submit. Otherwise the
                                // dialog just shown is dismissed at once and a long toast is
                                // shown.
                                if (session.getCurrentTask().equals("0")){
                                    submitPayment();
                                }else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getContext(), "Complete Your Task", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch(Exception e){
                           e.printStackTrace();
                        }

                    } else {
                        DialogUtils.showConfirmDialog(getActivity(), validate, getString(R.string.app_name));
                    }
                } else {
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));

                }

                break;
            default:
                break;
        }
    }

    /**
     * Records the chosen entry by indexing paymentModes with the position the spinner reports.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        selectedState = paymentModes[position];

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs after onDestroyView, so the folder was usually emptied already; this pass removes files
     * added in between.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + "com.colors.colourspay" + "/WALLET/Media");

        if (file.isDirectory()) {

            String[] children = file.list();

            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();

            }


        }
    }
}
