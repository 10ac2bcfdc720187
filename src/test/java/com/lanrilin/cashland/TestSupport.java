/*
 * Shared helpers for the Robolectric tests. One local backend is started lazily, and every HTTPS
 * request is routed to it through the JVM proxy properties. The default SSL socket factory is
 * switched between one that accepts only the backend's certificate and the platform default.
 * signUp, logIn and user drive the real screens through their fields and buttons, and await pumps
 * the main looper until a condition holds. All of this state sits in static fields and system
 * properties. A test that calls networkDown or distrustBackend therefore relies on a later
 * backend() or trustBackend() to put it back.
 */
package com.lanrilin.cashland;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.lanrilin.cashland.activity.LoginActivity;
import com.lanrilin.cashland.activity.SignUpActivity;
import com.lanrilin.cashland.utils.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import backend.Backend;

/** The backend stand-in, started once and reached through the proxy setting, and a wait for Volley answers. */
public final class TestSupport {

    /**
     * Null until the first backend() call; after that, every test in the same JVM reuses this one
     * instance, which is why each test signs up with its own mobile number.
     */
    private static Backend backend;

    public static synchronized Backend backend() throws IOException {
        if (backend == null) {
            // The argument is not taken as the port; the port in use is always read back through
            // port() below.
            backend = Backend.start(0);
            // The host never changes, so it is set once. The port is written on every call because
            // networkDown overwrites it.
            System.setProperty("https.proxyHost", "127.0.0.1");
        }
        // each use gives back the network and the trust that a test may have taken away
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        // Reinstalled on every call because distrustBackend may have replaced the default factory
        // since the last use.
        trustBackend();
        return backend;
    }

    /**
     * Built from the PEM file on the first trustBackend call, then reused, so the file is read
     * only once per JVM.
     */
    private static SSLSocketFactory trusted;

    /** Screens without a pinned stack use the device's trust: here, the backend's certificate (res/raw/my_cert.pem). */
    public static void trustBackend() throws IOException {
        if (trusted == null) {
            try (InputStream pem = new FileInputStream("src/main/res/raw/my_cert.pem")) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // A KeyStore must be loaded before entries can be added; loading with null creates
                // an empty store.
                store.load(null, null);
                // The store holds this one certificate, so the trust managers built from it accept
                // only chains that end at the backend's certificate.
                store.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(pem));
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                SSLContext context = SSLContext.getInstance("TLS");
                // No key managers, so no client certificate is offered; null leaves the random
                // source to the default.
                context.init(null, factory.getTrustManagers(), null);
                trusted = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // The checked security exceptions are wrapped so that callers only have to declare
                // IOException.
                throw new IOException(e);
            }
        }
        // Only HttpsURLConnections opened after this call use the factory; connections that are
        // already open keep the factory they had.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }

    /** The device's trust without the backend's certificate: only a screen that pins it still gets through. */
    public static void distrustBackend() {
        // The platform default does not know the backend's certificate, so the handshake fails
        // unless the screen supplies its own socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    /** Requests fail to connect, until the next use of the backend. */
    public static void networkDown() {
        // Only the port changes and the proxy host stays. The next backend() call writes the real
        // port back.
        System.setProperty("https.proxyPort", "1");
    }

    /** The phone state permission and an IMEI, as a device that lets the app log in. */
    public static void grantPhone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without the permission and this device id, the login screen stops at its IMEI check, as
        // LoginTest.validation shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /**
     * The id must name an EditText. Any other view type throws ClassCastException, and an id not
     * found in the layout throws NullPointerException.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs up through SignUpActivity; returns the activity once the backend answered. */
    public static SignUpActivity signUp(String mobile, String referral) throws Exception {
        // Called before the screen is built so that its first request already goes to the backend
        // with the right socket factory.
        backend();
        grantPhone();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The username is derived from the mobile, e.g. "user 7300000001"; the notification and
        // profile tests expect this exact text.
        type(activity, R.id.input_username, "user " + mobile);
        type(activity, R.id.input_mobile, mobile);
        type(activity, R.id.input_password, "secret");
        type(activity, R.id.input_referral, referral);
        activity.findViewById(R.id.btn_signup).performClick();
        // Only a successful answer finishes the screen. A refusal leaves it open, so this wait
        // fails with "timed out" after 10 s.
        await(activity::isFinishing);
        return activity;
    }

    /** Logs in through LoginActivity; returns the activity once the backend answered. */
    public static LoginActivity logIn(String mobile, String password) throws Exception {
        backend();
        grantPhone();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.input_username, mobile);
        type(activity, R.id.input_password, password);
        // The count is taken before the click so that only a toast raised by this click ends the
        // wait, even if its text matches an earlier toast.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.login).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts); // "Welcome..." or the refusal, after any resend
        return activity;
    }

    /** A new user, signed up and logged in, as PreferenceStore holds it. */
    public static PreferenceStore user(String mobile) throws Exception {
        // An empty referral and the password "secret" are the values that logIn and the other
        // tests reuse.
        signUp(mobile, "");
        logIn(mobile, "secret");
        // A fresh store on the application context reads the values the login screen saved.
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (Volley answers on the main thread), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, 10000 ms from the call, because Volley's network
        // threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, including Volley callbacks posted since
            // the previous round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that is already true
            // returns even after the time has run out; otherwise the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short pause gives the network threads time to answer before the next round.
            Thread.sleep(10);
        }
    }
}
