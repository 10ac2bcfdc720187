/*
 * Hosts a two-tab payout screen, a Paytm tab and a withdraw history tab, whose pages come from
 * PayoutPagerAdapter. Tab clicks and page swipes are kept in sync both ways. It adds the same
 * banner ad and shared-counter ads button as the other fragments. It also defines an HTTPS stack:
 * each connection gets a socket factory that trusts only a bundled certificate, checks certificate
 * dates, and uses a hostname verifier that always checks one fixed name. onDestroy releases the ad
 * view.
 */
package com.lanrilin.cashland.withdraw;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.HurlStack;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.adapter.PayoutPagerAdapter;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.PreferenceStore;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.relex.circleindicator.CircleIndicator;

/**
 * The fragment is its own tab listener, so tab clicks move the pager through onTabSelected.
 */
public class PayoutFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager pager;

    private AdView adView;
    private Button adsButton;
    private PreferenceStore session;

    /**
     * Wraps only the first trust manager, which must be an X509TrustManager or the cast throws
     * ClassCastException. Each check first tests the date range of the leaf certificate, then
     * hands the whole chain to the original manager.
     */
    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager)
                trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(
                            X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            if ((certs != null) && (certs.length > 0)) {
                                // checkValidity throws subclasses of CertificateException when the
                                // certificate is expired or not yet valid, so the catch below logs
                                // them and rethrows.
                                certs[0].checkValidity();
                            }
                            // Runs even when certs is null or empty, so the original manager
                            // decides how to reject such input.
                            originalTrustManager.checkClientTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    public void checkServerTrusted(
                            X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            if ((certs != null) && (certs.length > 0)) {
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
     * The verifier ignores the host name s it is given and asks the platform default verifier to
     * match the session's certificate against one fixed name.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify("selfsigned.cloudwaysapps.com", sslSession);
            }
        };
    }

    private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory certificateFactory = null;
        try {
            // Asks for an X.509 factory from the BC provider by name.
            certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        // Reads one certificate from the raw resource; the stream is closed right after parsing.
        InputStream inputStream = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = certificateFactory.generateCertificate(inputStream);
        inputStream.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null creates an empty keystore, so the single "ca" entry is the only trust
        // anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(trustManagerFactory.getTrustManagers());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; only trust is customised.
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_payout, container, false);

        session = new PreferenceStore(getContext());

        tabLayout = rootView.findViewById(R.id.tabLayout);
        // The adapter receives the tab count, so adding a tab here also adds a page.
        tabLayout.addTab(tabLayout.newTab().setText("Paytm"));
        tabLayout.addTab(tabLayout.newTab().setText("WithDraw History"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        pager = rootView.findViewById(R.id.pager);
        // Uses the activity's fragment manager, not the child fragment manager, for the page
        // fragments.
        final PayoutPagerAdapter adapter = new PayoutPagerAdapter(getActivity().getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        CircleIndicator indicator = rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        tabLayout.setOnTabSelectedListener(this);

        // Together with the listener set above, this keeps tabs and pages in sync both ways: a
        // swipe selects the matching tab, and a tab click moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        adsButton = rootView.findViewById(R.id.btn_ads_bottom);
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // "" + turns the stored banner id into a String; a null value becomes "null".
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
                    // Shared static counter: from 0, one open anywhere makes it 1; a later open on
                    // any screen then shows the button and saves the flag.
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
        // The saved flag sets the starting visibility, and the counter check that follows can
        // force it visible.
        if (!session.getBannerBlock()) {
            adsButton.setVisibility(View.GONE);
        } else {
            adsButton.setVisibility(View.VISIBLE);
        }
        if (Constants.pendingCount == 1) {
            adsButton.setVisibility(View.VISIBLE);
            session.setBannerBlock(true);
        }

        // HTTP stack whose connections use the pinned socket factory and hostname verifier
        class MyHttpClient extends HurlStack {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes an https URL; a plain http connection would throw
                // ClassCastException here.
                HttpsURLConnection httpURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // Builds a fresh socket factory for every connection, so the certificate
                    // resource is read and parsed each time.
                    httpURLConnection.setSSLSocketFactory(createSslSocketFactory());
                    httpURLConnection
                            .setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpURLConnection;
            }
        }
        new MyHttpClient();

        return rootView;
    }

    HurlStack sslClient = null;
    InputStream certStream = null;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions match page indexes because both come from the same two tabs.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDestroy() {
        // Releases the ad view. The null check covers onDestroy when onCreateView never ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
