/*
 * Shows the user's referral code and lets them share it with other apps. It also places a banner
 * ad and shows or hides a bottom ads button. The button's state depends on a counter in Constants
 * that all three fragments update, plus a flag saved in PreferenceStore. onCreateView reads the
 * referral key, ad unit and flag from the session, then builds an HTTP stack from a bundled
 * keystore; the view is returned even if that setup fails.
 */
package com.lanrilin.cashland.withdraw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.HurlStack;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class InviteFragment extends Fragment {
    TextView codeText;
    private PreferenceStore session;

    public ProgressDialog progressDialog;
    View rootView;

    private AdView adView;
    private Button adsButton;

    /**
     * Builds a text/plain ACTION_SEND intent that holds the referral key and a Play Store link
     * made from the app's package name. It goes through a chooser, so the user picks the target
     * app each time. It relies on session, which is only set in onCreateView.
     */
    private void shareReferral() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "APP NAME (Open it in Google Play Store to Download the Application)");
        share.putExtra(Intent.EXTRA_TEXT, "Let i introduce " + getString(R.string.app_name) + "\n\nHere is my Referral Code " + (session.getReferralKey()) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName() + "\n\nLearn more by installing " + getString(R.string.app_name));

        startActivity(Intent.createChooser(share, "Share via"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_invite, container, false);

        // Created first because the code text, the ad unit id and the ads button flag all read
        // from it below.
        session = new PreferenceStore(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        codeText = rootView.findViewById(R.id.codeText);
        // The referral key is read once here, so a key changed later only shows after the view is
        // recreated.
        codeText.setText("Get Credits per friend that joins with your referral code " + (session.getReferralKey()) + " and completes all Task from Complete Tasks");

        rootView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReferral();
            }
        });

        adsButton = rootView.findViewById(R.id.btn_ads_bottom);
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // Concatenating with "" turns the stored value into a String; a null value becomes the
        // text "null".
        adView.setAdUnitId("" + session.getBanner3());
        LinearLayout layout = rootView.findViewById(R.id.linear_ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                // The ads button is shown once the shared counter has reached 1
                if (Constants.pendingCount == 1) {
                    adsButton.setVisibility(View.VISIBLE);
                    session.setBannerBlock(true);
                } else {
                    // Constants.pendingCount is static, so ad opens in any of the three fragments
                    // add to the same count. Starting from 0, the first open raises it to 1 and
                    // keeps the button hidden. The next open sees 1, shows the button and saves
                    // the banner flag, so later views start with the button visible.
                    Constants.pendingCount = Constants.pendingCount + 1;
                    adsButton.setVisibility(View.GONE);

                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Builds an HTTP stack whose SSL context uses the bundled keystore
        try {
            // Kept in a field declared further down; Java allows the field to be used before its
            // declaration line.
            certStream = getContext().getResources().openRawResource(R.raw.my_cert);
            KeyStore keyStore = KeyStore.getInstance("BKS");
            char[] password = "bks*password".toCharArray();
            // The same password array unlocks both the keystore and, in kmf.init below, its
            // private keys.
            keyStore.load(certStream, password);
            certStream.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(keyStore, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(keyStore);
            SSLContext sc = SSLContext.getInstance("TLS");
            // Key managers give the client a certificate from the keystore, and trust managers
            // accept only certificates in that same keystore. A null SecureRandom makes the
            // provider use its default.
            sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLSocketFactory socketFactory = sc.getSocketFactory();

            // A null UrlRewriter means Volley uses request URLs unchanged.
            sslClient = new HurlStack(null, socketFactory);
        } catch (Exception e) {
        }

        // Sets the starting visibility from the saved flag. The counter check below can override
        // it to visible and also save the flag.
        if (!session.getBannerBlock()) {
            adsButton.setVisibility(View.GONE);
        } else {
            adsButton.setVisibility(View.VISIBLE);
        }
        if (Constants.pendingCount == 1) {
            adsButton.setVisibility(View.VISIBLE);
            session.setBannerBlock(true);
        }

        return rootView;
    }

    /**
     * Null until the keystore setup in onCreateView succeeds.
     */
    HurlStack sslClient = null;
    InputStream certStream = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
