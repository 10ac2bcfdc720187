/*
 * Shows no layout of its own. It starts one of two screens and finishes at once, so Back from that
 * screen does not come back here.
 */
package com.lanrilin.cashland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrilin.cashland.utils.PreferenceStore;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored login opens the main screen, otherwise the login screen
        if (new PreferenceStore(this).getLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
