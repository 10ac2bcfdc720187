package com.lanrilin.cashland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.AuthJsonRequest;
import com.lanrilin.cashland.utils.BaseActivity;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.DialogUtils;
import com.lanrilin.cashland.utils.NetworkUtils;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.lanrilin.cashland.utils.TokenHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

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

/**
 * Activity to Display the Today Tasks
 */
public class TodayTaskActivity extends BaseActivity implements View.OnClickListener {

  public static volatile boolean installClicked = false;

  public static int taskCount = 0;

  private PreferenceStore preferenceStore;

  /**
   * AdMob Class Object
   */
  private AdView adViewTop, adViewBottom, adViewTimerBottom, adViewClick, adViewClickBottom;

  @SuppressLint("WrongViewCast")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_today_task);

    preferenceStore = new PreferenceStore(this);

    final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> launcherApps = getPackageManager().queryIntentActivities(launcherIntent, 0);
    int totalApp = launcherApps.size();
    preferenceStore.setTotalAppInstalledInDevice(totalApp);

    adsButton = (Button) findViewById(R.id.btn_ads_bottom);
    adViewBottom = new AdView(this);
    adViewBottom.setAdSize(AdSize.SMART_BANNER);
    adViewBottom.setAdUnitId(preferenceStore.getBanner2() + "");
    adsLayout = (LinearLayout) findViewById(R.id.linear_ads_bottom);
    AdRequest adRequest = new AdRequest.Builder().build();
    adViewBottom.loadAd(adRequest);
    adsLayout.addView(adViewBottom);
    adViewBottom.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdFailedToLoad(int i) {
      }

      @Override
      public void onAdOpened() {
        if (Constants.pendingCount == 1) {
          adsButton.setVisibility(View.VISIBLE);
          preferenceStore.setBannerBlock(true);
        } else {
          Constants.pendingCount++;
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
    if (!preferenceStore.getBannerBlock()) {
      adsButton.setVisibility(View.GONE);
    } else {
      adsButton.setVisibility(View.VISIBLE);
    }
    if (Constants.pendingCount == 1) {
      adsButton.setVisibility(View.VISIBLE);
      preferenceStore.setBannerBlock(true);
    }

    startButton = (Button) findViewById(R.id.img_start);
    startButton.setOnClickListener(this);

    impressionText = (TextView) findViewById(R.id.txt_impression);
    clickText = (TextView) findViewById(R.id.txt_click);
    installText = (TextView) findViewById(R.id.txt_install);

    remainImpressionText = (TextView) findViewById(R.id.txt_remain_impression);
    remainClickText = (TextView) findViewById(R.id.txt_remain_click);
    remainInstallText = (TextView) findViewById(R.id.txt_remain_install);

    todayTaskLayout = (RelativeLayout) findViewById(R.id.todaytaskrl);
    timerTaskLayout = (RelativeLayout) findViewById(R.id.timertaskrl);
    if (NetworkUtils.isNetworkAvailable(this)) {
      try {
        loadTodayTask();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      DialogUtils.showConfirmDialog(this, getString(R.string.No_Internet), getString(R.string.app_name));
    }

    initTimerViews();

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


  }

  /**
   * Formats the seconds part of the given milliseconds as two digits
   */
  private String formatSeconds(long millis) {
    return String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis)
      - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }

  /**
   * Wrap Self Signed Certificate
   */
  private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
    final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

    return new TrustManager[]{
      new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
          throws java.security.cert.CertificateException {
          try {
            if (chain != null && chain.length > 0) {
              chain[0].checkValidity();
            }
            originalTrustManager.checkClientTrusted(chain, authType);
          } catch (java.security.cert.CertificateException e) {
            Log.w("checkClientTrusted", e.toString());
            throw e;
          }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
          throws java.security.cert.CertificateException {
          try {
            if (chain != null && chain.length > 0) {
              chain[0].checkValidity();
            }
            originalTrustManager.checkServerTrusted(chain, authType);
          } catch (java.security.cert.CertificateException e) {
            Log.w("checkServerTrusted", e.toString());
            throw e;
          }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return originalTrustManager.getAcceptedIssuers();
        }
      }
    };
  }

  /**
   * Update the Task Work on server
   *
   * @param dump , status of the app
   */
  private void sendWorkDump(final String dump) {

    Map<String, String> params = new HashMap<>();
    params.put(Constants.USER_ID, preferenceStore.getUserId());
    params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
    params.put(Constants.DUMP, dump);
    params.put(Constants.CURTTASK, "3");
    params.put(Constants.REF, preferenceStore.getReferral());


    AuthJsonRequest jsonObjReq = new AuthJsonRequest(Request.Method.POST, Constants.WORK, params,
      new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          try {
            JSONObject data = response.getJSONObject("data");
            String messages = data.getString("message");
            String status = data.getString("status");
            JSONObject headerObject = response.getJSONObject("headers");
            TokenHolder.setToken(headerObject.getString("rendom"));
            if (status.equals("9")) {
              sendWorkDump(dump);
              if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
            } else if (status.equals("1")) {
              if (dump.equals("1")) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(2000);
                Intent intent = new Intent(TodayTaskActivity.this, TodayTaskActivity.class);

                startActivity(intent);
                timerTaskLayout.setVisibility(View.GONE);
                todayTaskLayout.setVisibility(View.VISIBLE);
              }
            } else if (status.equals("2")) {
              Intent intent = new Intent(TodayTaskActivity.this, LoginActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(intent);
              if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
              showToast(messages);
            } else if (status.equals("0")) {
              if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
              showToast(messages);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(TodayTaskActivity.this, "change your network", Toast.LENGTH_SHORT).show();

      }
    });
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq, "req_work");
  }

  /**
   * Load the self Signed Ceritifcate to the SSL
   */
  private SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

    CertificateFactory cf = null;
    try {
      //Self Signed Certificate
      cf = CertificateFactory.getInstance("X.509", "BC");

    } catch (NoSuchProviderException e) {
      e.printStackTrace();
    }
    InputStream caInput = getResources().openRawResource(R.raw.my_cert);
    Certificate ca = cf.generateCertificate(caInput);

    caInput.close();

    KeyStore keyStore = KeyStore.getInstance("BKS");
    keyStore.load(null, null);
    keyStore.setCertificateEntry("ca", ca);

    // Create a TrustManager that trusts the CAs in our KeyStore
    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
    tmf.init(keyStore);
    TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());
    // Create an SSLContext that uses our TrustManager
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, wrappedTrustManagers, null);

    return context.getSocketFactory();
  }

  /**
   * Self Signed Certificates verifier
   */
  private HostnameVerifier createHostnameVerifier() {

    return new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier hv =
          HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify("selfsigned.cloudwaysapps.com", session);
      }
    };
  }

  /**
   * Start Or Load Todays Task
   */
  private void loadTodayTask() {
    Map<String, String> params = new HashMap<>();
    params.put(Constants.USER_ID, preferenceStore.getUserId());
    params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
    if (progressDialog != null) {
      progressDialog.show();
    }
    AuthJsonRequest jsonObjReq = new AuthJsonRequest(Request.Method.POST,
      Constants.TASK, params, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        try {
          JSONObject data = response.getJSONObject("data");
          String messages = data.getString("message");
          String status = data.getString("status");
          JSONObject headerObject = response.getJSONObject("headers");
          TokenHolder.setToken(headerObject.getString("rendom"));
          completedTask = data.optString("completed_task");
          currentTask = data.optString("currunt_task");
          timerValue = data.optString("timer");
          timerValueSecondary = data.optString("timer1");
          preferenceStore.setTaskTime(timerValue);
          preferenceStore.setTaskTime2(timerValueSecondary);
          preferenceStore.setCurrentTask(currentTask);

          if (status.equals("9")) {
            loadTodayTask();
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
          } else if (status.equals("1")) {
            JSONObject taskObject = data.getJSONObject("task");
            String impression = taskObject.getString("impression");
            String click = taskObject.getString("click");
            String install = taskObject.getString("installed");

            JSONObject completedObject = data.getJSONObject("completed");
            String impressionCompleted = completedObject.getString("impression");
            String clickCompleted = completedObject.getString("click");
            String installCompleted = completedObject.getString("installed");


            impressionText.setText(impression);
            clickText.setText(click);
            installText.setText(install);

            int totaImpression = Integer.parseInt(impression);
            int completedImpression = Integer.parseInt(impressionCompleted);
            int remainImpression = totaImpression - completedImpression;

            int totalClick = Integer.parseInt(click);
            int completedClick = Integer.parseInt(clickCompleted);
            int remainClick = totalClick - completedClick;

            int totalInstall = Integer.parseInt(install);
            int completedInstall = Integer.parseInt(installCompleted);
            int remainInstall = totalInstall - completedInstall;

            String remianImpressionValue = String.valueOf(remainImpression);
            String remianClickValue = String.valueOf(remainClick);
            String remianInstallValue = String.valueOf(remainInstall);

            remainImpressionText.setText(remianImpressionValue);
            remainClickText.setText(remianClickValue);
            remainInstallText.setText(remianInstallValue);

            preferenceStore.setRClick(remianClickValue);
            preferenceStore.setRImpression(remianImpressionValue);
            preferenceStore.setRInstall(remianInstallValue);

            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            try {
              if (preferenceStore.getCurrentTask().equals("0")) {
                startButton.setVisibility(View.GONE);
                if (progressDialog != null) {
                  progressDialog.dismiss();
                  progressDialog = null;
                }
              } else {
                startButton.setVisibility(View.VISIBLE);
              }
              // Check state of the task
              if (Integer.parseInt(preferenceStore.getRImpression()) == 0 && Integer.parseInt(preferenceStore.getRInstall()) == 0) {
                startButton.setVisibility(View.GONE);
              } else {
                startButton.setVisibility(View.VISIBLE);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

          } else if (status.equals("2")) {
            Intent intent = new Intent(TodayTaskActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            showToast(messages);
          } else if (status.equals("0")) {
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            showToast(messages);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(TodayTaskActivity.this, "change your network", Toast.LENGTH_SHORT).show();
      }
    });
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq, "req_task");
  }

  /**
   * Initiaize the Timer view for the Task States
   */
  private void initTimerViews() {
    timerTopLayout = (LinearLayout) findViewById(R.id.linear_timer_top);
    timerBottomLayout = (LinearLayout) findViewById(R.id.linear_timer_bottom);
    timerLayout = (RelativeLayout) findViewById(R.id.linear_timer);
    timerCenterLayout = (RelativeLayout) findViewById(R.id.layout_timer_center);
    clickTimerLayout = (LinearLayout) findViewById(R.id.linear_timer_click);
    clickTimerBottomLayout = (LinearLayout) findViewById(R.id.linear_timer_click_bottom);
    secondsText = (TextView) findViewById(R.id.txt_sec);
    instructionText = (TextView) findViewById(R.id.txt_instruction);
    instructionText.setOnClickListener(this);

    try {
      String time = preferenceStore.getTaskTime() + "";
      taskDuration = Integer.parseInt(time);
      timerSeconds = TimeUnit.MILLISECONDS.toSeconds(taskDuration);
    } catch (NumberFormatException ex) {
    }
    ImageView clock = (ImageView) findViewById(R.id.clock);
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.clock_turn);
    clock.startAnimation(anim);

    ImageView hour = (ImageView) findViewById(R.id.hour);
    Animation hourAnim = AnimationUtils.loadAnimation(this, R.anim.hour_turn);
    hour.startAnimation(hourAnim);

    anim.setDuration(taskDuration);
    hourAnim.setDuration(taskDuration);

    if (NetworkUtils.isNetworkAvailable(this)) {
      try {
        setupAds();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      DialogUtils.showConfirmDialog(this, getString(R.string.No_Internet), getString(R.string.app_name));
    }
  }

  /**
   * Change the state of the task
   */
  private void updateTaskState() {
    String installString;
    if (preferenceStore.getCurrentTask().equals("0")) {
      instructionText.setVisibility(View.GONE);
      timerLayout.setVisibility(View.VISIBLE);
      timerCenterLayout.setVisibility(View.GONE);
      AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(this);
      alertDialogBuilder
        .setMessage("Your Today's Task Completed").setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            Intent intent = new Intent(TodayTaskActivity.this, TodayTaskActivity.class);
            startActivity(intent);
            timerTaskLayout.setVisibility(View.GONE);
            todayTaskLayout.setVisibility(View.VISIBLE);
          }
        });
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
    } else if (preferenceStore.getCurrentTask().equals("3")) {
      timerLayout.setVisibility(View.GONE);
      timerCenterLayout.setVisibility(View.VISIBLE);
      instructionText.setVisibility(View.VISIBLE);
      if (!preferenceStore.getRInstall().equals("0")) {
        installString = "Install Task";
        Toast.makeText(this, installString, Toast.LENGTH_LONG).show();
      } else if (preferenceStore.getRInstall().equals("0")) {
        instructionText.setVisibility(View.GONE);
        if (!preferenceStore.getRImpression().equals("0")) {
          startWaitTimer();
        } else if (!preferenceStore.getRClick().equals("0")) {
          currentTask = "2";
          instructionText.setVisibility(View.VISIBLE);
          String clickString = "Click on MANGO and Start Click Task";
          Toast.makeText(this, clickString, Toast.LENGTH_LONG).show();
          showInterstitialAd();
        } else {
          return;
        }
      } else {
        return;
      }
    } else if (preferenceStore.getCurrentTask().equals("2")) {
      timerLayout.setVisibility(View.GONE);
      timerCenterLayout.setVisibility(View.VISIBLE);
      if (!preferenceStore.getRClick().equals("0")) {
        String clickString = "Click on MANGO and Start Click Task";
        Toast.makeText(this, clickString, Toast.LENGTH_LONG).show();
        instructionText.setVisibility(View.VISIBLE);
      } else if (!preferenceStore.getRImpression().equals("0")) {
        startWaitTimer();
      } else {
        return;
      }
    } else if (preferenceStore.getCurrentTask().equals("1")) {
      timerLayout.setVisibility(View.VISIBLE);
      String clickString;
      timerCenterLayout.setVisibility(View.GONE);
      instructionText.setVisibility(View.GONE);
      if (!preferenceStore.getRImpression().equals("0")) {
        startWaitTimer();
      } else if (!preferenceStore.getRClick().equals("0")) {
        currentTask = "2";
        instructionText.setVisibility(View.VISIBLE);
        clickString = "Click on MANGO and Start Click Task";
        Toast.makeText(this, clickString, Toast.LENGTH_LONG).show();
        showInterstitialAd();
      } else if (!preferenceStore.getRInstall().equals("0")) {
        installString = "Install Task";
        Toast.makeText(this, installString, Toast.LENGTH_LONG).show();
        showInterstitialAd();
      } else {
        return;
      }
    } else {
      return;
    }
  }

  /**
   * Show the Interstrial Ad
   */
  private void showInterstitialAd() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
  }

  /**
   * Load the AdMob AD into the given Position
   * Top , Bottom , TimerTop , TimerBottom
   */
  private void setupAds() {

    try {
      adViewTop = new AdView(this);
      adViewTop.setAdSize(AdSize.SMART_BANNER);
      adViewTop.setAdUnitId(preferenceStore.getBanner1() + "");

      AdRequest adRequest1 = new AdRequest.Builder().build();
      adViewTop.loadAd(adRequest1);
      timerTopLayout.addView(adViewTop);

      adViewTimerBottom = new AdView(this);
      adViewTimerBottom.setAdSize(AdSize.SMART_BANNER);
      adViewTimerBottom.setAdUnitId(preferenceStore.getBanner2() + "");

      AdRequest adRequest2 = new AdRequest.Builder().build();
      adViewTimerBottom.loadAd(adRequest2);
      timerBottomLayout.addView(adViewTimerBottom);

      adViewClick = new AdView(this);
      adViewClick.setAdSize(AdSize.SMART_BANNER);
      adViewClick.setAdUnitId(preferenceStore.getBanner2() + "");

      AdRequest adClick = new AdRequest.Builder().build();
      adViewClick.loadAd(adClick);
      clickTimerLayout.addView(adViewClick);

      adViewClickBottom = new AdView(this);
      adViewClickBottom.setAdSize(AdSize.SMART_BANNER);
      adViewClickBottom.setAdUnitId(preferenceStore.getBanner3() + "");

      AdRequest adClickBottom = new AdRequest.Builder().build();
      adViewClickBottom.loadAd(adClickBottom);
      clickTimerBottomLayout.addView(adViewClickBottom);


      interstitialAd = new InterstitialAd(this);
      interstitialAd.setAdUnitId(preferenceStore.getInterstrial() + "");
      AdRequest adRequest5 = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest5);
      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          Log.i("Ads", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          Log.i("Ads", "onAdFailedToLoad");

        }

        @Override
        public void onAdOpened() {
          Log.i("Ads", "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
          Log.i("Ads", "onAdLeftApplication");
          if (alertDialog != null) {
            alertDialog.dismiss();
          }

          if ("2".equalsIgnoreCase(currentTask)) {
            pendingTimer = new Timer();
            pendingTimer.schedule(new TimerTask() {
              @Override
              public void run() {
                completeClickWork();
              }
            }, taskDuration);
          } else if ("3".equalsIgnoreCase(currentTask)) {
            installClicked = true;
          }

        }

        @Override
        public void onAdClosed() {
          if ((preferenceStore.getCurrentTask().equals("2"))) {

            if (pendingTimer != null) {
              pendingTimer.cancel();
            }
          }
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdImpression() {
          super.onAdImpression();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Work Completion Status to be send to server
   */
  private void completeTimerWork() {
    Map<String, String> params = new HashMap<>();
    params.put(Constants.USER_ID, preferenceStore.getUserId());
    params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
    params.put(Constants.REF, preferenceStore.getReferral());
    params.put(Constants.CURTTASK, "1");

    AuthJsonRequest jsonObjReq = new AuthJsonRequest(Request.Method.POST,
      Constants.WORK, params, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        try {
          JSONObject data = response.getJSONObject("data");
          String messages = data.getString("message");
          String status = data.getString("status");
          JSONObject headerObject = response.getJSONObject("headers");
          TokenHolder.setToken(headerObject.getString("rendom"));
          if (status.equals("9")) {
            completeTimerWork();
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
          } else if (status.equals("1")) {
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            Toast.makeText(TodayTaskActivity.this, "Your Task Completed", Toast.LENGTH_SHORT).show();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(2000);
            Intent intent = new Intent(TodayTaskActivity.this, TodayTaskActivity.class);
            startActivity(intent);
            timerTaskLayout.setVisibility(View.GONE);
            todayTaskLayout.setVisibility(View.VISIBLE);
          } else if (status.equals("2")) {
            Intent intent = new Intent(TodayTaskActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            showToast(messages);
          } else if (status.equals("0")) {
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(TodayTaskActivity.this, "change your network", Toast.LENGTH_SHORT).show();

      }
    });
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq, "req_work");
  }

  /**
   * Complete the Click Work and Sync it to the Server
   */
  private void completeClickWork() {
    Map<String, String> params = new HashMap<>();
    params.put(Constants.USER_ID, preferenceStore.getUserId());
    params.put(Constants.UNIQUE_ID, preferenceStore.getUniqueId());
    params.put(Constants.CURTTASK, "2");
    params.put(Constants.REF, preferenceStore.getReferral());

    AuthJsonRequest jsonObjReq = new AuthJsonRequest(Request.Method.POST,
      Constants.WORK, params, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        try {
          JSONObject data = response.getJSONObject("data");
          String messages = data.getString("message");
          String status = data.getString("status");
          JSONObject headerObject = response.getJSONObject("headers");
          TokenHolder.setToken(headerObject.getString("rendom"));
          if (status.equals("9")) {
            completeClickWork();
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
          } else if (status.equals("1")) {

            Toast.makeText(TodayTaskActivity.this, "Your Task Completed", Toast.LENGTH_SHORT).show();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(2000);
            Intent intent = new Intent(TodayTaskActivity.this, TodayTaskActivity.class);

            startActivity(intent);
            timerTaskLayout.setVisibility(View.GONE);
            todayTaskLayout.setVisibility(View.VISIBLE);
          } else if (status.equals("2")) {
            Intent intent = new Intent(TodayTaskActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            showToast(messages);
          } else if (status.equals("0")) {
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            showToast(messages);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(TodayTaskActivity.this, "change your network", Toast.LENGTH_SHORT).show();

      }
    });
    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq, "req_work");
  }

  /**
   * Start the Wait timer
   */
  private void startWaitTimer() {
    String timeSecondary = preferenceStore.getTaskTime2() + "";
    waitMillis = Integer.parseInt(timeSecondary);
    String msg = "wait " + TimeUnit.MILLISECONDS.toSeconds(waitMillis) + " Seconds";
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    startCountdown();
  }

  /**
   * Starts the count down for second View and
   * verifys Internet
   */
  private void startCountdown() {
    countDownTimer = new CountDownTimer(waitMillis, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        secondsText.setText(formatSeconds(millisUntilFinished));
      }

      @Override
      public void onFinish() {
        if (NetworkUtils.isNetworkAvailable(TodayTaskActivity.this)) {
          completeTimerWork();
        } else {
          Toast.makeText(TodayTaskActivity.this,
            "Please Check Your Internet Connection",
            Toast.LENGTH_SHORT).show();
        }
      }
    }.start();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_start:
        try {
          timerTaskLayout.setVisibility(View.VISIBLE);
          todayTaskLayout.setVisibility(View.GONE);
          updateTaskState();
          progressDialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.txt_instruction:
        showInterstitialAd();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onPause();
  }

  private Button adsButton;
  LinearLayout adsLayout, timerTopLayout, timerBottomLayout;
  private LinearLayout clickTimerLayout, clickTimerBottomLayout;
  RelativeLayout todayTaskLayout, timerTaskLayout;
  private RelativeLayout timerLayout, timerCenterLayout;
  long timerSeconds;
  private TextView secondsText;
  private TextView instructionText;
  int taskDuration;
  private final int startCode = 1;
  private CountDownTimer countDownTimer;
  private long waitMillis = 0;
  private String currentTask;
  AlertDialog alertDialog;
  private String completedTask;
  private TextView impressionText, clickText, installText;
  private TextView remainImpressionText, remainClickText, remainInstallText;
  Button startButton;
  private String timerValue;
  private int waitCount = 0;
  private String timerValueSecondary;
  private InterstitialAd interstitialAd;
  Timer pendingTimer;
  HurlStack httpStack = null;
  InputStream rawStream = null;

  @Override
  protected void onResume() {
    super.onResume();

    if (("3").equalsIgnoreCase(currentTask)) {
      final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
      launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      List<ResolveInfo> launcherApps = getPackageManager().queryIntentActivities(launcherIntent, 0);
      int totalApp = launcherApps.size();
      preferenceStore.setNewAppInstalledInDevice(totalApp);
      if (preferenceStore.getTotalAppInstalledInDevice() < preferenceStore.getNewAppInstalledInDevice()) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        Toast.makeText(getApplicationContext(), "Install Task Done", Toast.LENGTH_LONG).show();
        installClicked = false;
        sendWorkDump("1");
      } else {

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1500);
        Toast.makeText(getApplicationContext(), "Install Task Not Done", Toast.LENGTH_LONG).show();

        if (installClicked) {
          installClicked = false;
          sendWorkDump("0");
          startActivity(new Intent(this, MainActivity.class));

        }
      }
    }
  }

  private enum TaskState {
    STARTED,
    STOPPED
  }

  private TaskState state = TaskState.STOPPED;
  private Boolean loaded = false;
}
