/*
 * Builds the app's info screen. It shows the installed version name and wires buttons to a privacy
 * web page, a feedback email, a chat screen and a simple dialog. It adds the same banner ad and
 * bottom ads button logic as the other fragments. That logic uses the static
 * Constants.pendingCount and the banner flag saved in PreferenceStore, so opening ads here also
 * changes when the button appears on the other screens. All setup happens in onCreateView;
 * showRatingDialog is only called from a click.
 */
package com.lanrilin.cashland.withdraw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.activity.ChatActivity;
import com.lanrilin.cashland.utils.Constants;
import com.lanrilin.cashland.utils.PreferenceStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class OtherFragment extends Fragment {

    private PreferenceStore session;

    public ProgressDialog progressDialog;
    View rootView;
    TextView versionText;
    Button privacyButton;
    LinearLayout howButton;
    private AdView adView;
    private Button adsButton;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_other, container, false);
        session = new PreferenceStore(getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        versionText = rootView.findViewById(R.id.version);
        try {
            // The version name comes from PackageManager for this app's own package. If the lookup
            // throws, the error is only printed and the TextView keeps its layout text.
            versionText.setText("version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        privacyButton = rootView.findViewById(R.id.privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW with an http URI is handled by whatever browser the user has set as
                // default.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://privacy-host.example/privacy/"));
                startActivity(i);
            }
        });

        howButton = rootView.findViewById(R.id.how);
        // howButton is a LinearLayout, so the whole row takes the click and opens the dialog.
        howButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRatingDialog();

            }
        });

        rootView.findViewById(R.id.tour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to email apps; EXTRA_EMAIL must be a
                // String array, even for one address.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Question?");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens ChatActivity directly; no extras are passed.
                Intent intent = new Intent(getContext(), ChatActivity.class);
                startActivity(intent);
            }
        });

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
                    // The counter is shared with the other fragments: starting at 0, one ad open
                    // in any of them makes it 1, and the next open here shows the button and saves
                    // the flag.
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

        // Starting visibility comes from the saved flag. The check below then forces it visible
        // once the shared counter equals 1.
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

    @SuppressLint("SetTextI18n")
    private void showRatingDialog() {
        // Declared final so the anonymous click listener can capture it.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.rating_dialog1);
        dialog.setCancelable(true);
        TextView noText = dialog.findViewById(R.id.btnNo);
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
