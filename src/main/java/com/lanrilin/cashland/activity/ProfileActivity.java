/*
 * Fills the profile screen from values saved in PreferenceStore, with no network call, and opens
 * BalanceReportActivity from the balance report button. The values are read once in onCreate, so
 * they show the store as it was when the screen was made.
 */
package com.lanrilin.cashland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.utils.PreferenceStore;

public class ProfileActivity extends AppCompatActivity {

    private PreferenceStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // What login stored
        session = new PreferenceStore(this);
        ((TextView) findViewById(R.id.txt_name)).setText(session.getFname());
        ((TextView) findViewById(R.id.txt_mobile)).setText(session.getMobileNo());
        ((TextView) findViewById(R.id.txt_referral_key)).setText(session.getReferralKey());
        ((TextView) findViewById(R.id.txt_referral_count)).setText(session.getReferralCount());
        ((TextView) findViewById(R.id.txt_balance)).setText(session.getBalance());
        ((TextView) findViewById(R.id.txt_date)).setText(session.getDate());

        findViewById(R.id.btn_balance_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started on top of this activity, so Back returns to the profile.
                startActivity(new Intent(ProfileActivity.this, BalanceReportActivity.class));
            }
        });
    }
}
