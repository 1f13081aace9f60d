/*
 * Supplies the pages of a fragment pager: positions 0 to 2 each get their own fragment type, every
 * other position gets the about page, and the page count comes from the caller. The pager calls
 * getItem only when it holds no fragment for a position yet, so each call builds a fresh instance.
 */
package io.github.norvedor.openvpnssl.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.github.norvedor.openvpnssl.ui.fragment.AboutFragment;
import io.github.norvedor.openvpnssl.ui.fragment.AuthFragment;
import io.github.norvedor.openvpnssl.ui.fragment.CustomPayloadFragment;
import io.github.norvedor.openvpnssl.ui.fragment.StatusFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public TabPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new AuthFragment();
            case 1: return new StatusFragment();
            case 2: return new CustomPayloadFragment();
            // Any position of 3 or more lands here, so a count above 4 repeats the about page.
            default: return new AboutFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
