/*
 * Hosts four tabs in one activity and swaps a new fragment into R.id.main_container whenever a tab
 * is selected. onCreate adds the tabs in the order Home, Payout, Invite, Other, so each tab's
 * position is the number showFragment() switches on. It then shows the Home fragment directly.
 */
package com.lanrilin.cashland.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.withdraw.HomeFragment;
import com.lanrilin.cashland.withdraw.InviteFragment;
import com.lanrilin.cashland.withdraw.OtherFragment;
import com.lanrilin.cashland.withdraw.PayoutFragment;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;

    /**
     * Always builds a new fragment instance, so any state held by the one it replaces is lost.
     * Every position other than 1 to 3, including 0, gives HomeFragment.
     */
    private void showFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new PayoutFragment();
                break;
            case 2:
                fragment = new InviteFragment();
                break;
            case 3:
                fragment = new OtherFragment();
                break;
            default:
                fragment = new HomeFragment();
        }
        // replace removes whatever fragment is already in the container. The transaction is not
        // added to the back stack, so Back does not return to the previous tab's fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setText("Payout"));
        tabLayout.addTab(tabLayout.newTab().setText("Invite"));
        tabLayout.addTab(tabLayout.newTab().setText("Other"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab that is already selected lands here and does nothing, so the current
            // fragment is kept rather than rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Needed because the first tab added is selected before the listener is attached, so
        // onTabSelected never fires for Home at start.
        showFragment(0);
    }
}
