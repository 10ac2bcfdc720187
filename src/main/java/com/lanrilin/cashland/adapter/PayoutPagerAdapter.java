/*
 * Supplies the two pages of the payout screen to a ViewPager: position 0 is the withdraw form and
 * 1 is the withdrawal history. Each page is created new when the pager asks for it.
 */
package com.lanrilin.cashland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanrilin.cashland.withdraw.WithdrawFragment;
import com.lanrilin.cashland.withdraw.WithdrawHistoryFragment;

public class PayoutPagerAdapter extends FragmentStatePagerAdapter {

    private int tabCount;

    public PayoutPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WithdrawFragment();
            case 1:
                return new WithdrawHistoryFragment();
            default:
                // Positions 2 and above give null, so the tab count passed in must not exceed 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
