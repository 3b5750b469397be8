/*
 * Fragment that inflates the rules layout; it passes false to inflate because the fragment manager
 * attaches the returned view to its container.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeza.nikipoo.R;

public class HelpRuleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_rule, container, false);
    }
}
