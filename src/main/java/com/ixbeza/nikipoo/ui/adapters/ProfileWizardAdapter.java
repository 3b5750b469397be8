/*
 * Supplies the two steps of a profile wizard to a ViewPager: an avatar step followed by an info
 * step. FragmentStatePagerAdapter calls getItem when a page needs a new fragment, and it may
 * destroy pages and recreate them with saved state as the user swipes.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixbeza.nikipoo.ui.fragments.FragmentProfileWizardAvatar;
import com.ixbeza.nikipoo.ui.fragments.FragmentProfileWizardInfo;

public class ProfileWizardAdapter extends FragmentStatePagerAdapter {
    public ProfileWizardAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the avatar step and position 1 the info step; any other position returns
        // null.
        Fragment fragment = null;

        if (position == 0) {
            fragment = new FragmentProfileWizardAvatar();
        }

        if (position == 1) {
            fragment = new FragmentProfileWizardInfo();
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Must match the positions getItem handles; a larger count would make getItem return null
        // for the extra pages.
        return 2;
    }
}
