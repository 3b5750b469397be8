/*
 * Shows a static about screen: onCreate inflates the layout, runs two empty widget hooks, then
 * setupActivity hands the shared toolbar helper this activity and a fixed title string.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.os.Bundle;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.ui.custom.GeneralToolbar;

public class AboutUsActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Both hooks are empty, so their place before setupActivity changes nothing yet.
        setWidgetReferences();
        setWidgetListeners();


        setupActivity();
    }

    private void setupActivity() {
        GeneralToolbar.manage(this, "درباره ما");
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    private void setWidgetReferences() {
    }

    private void setWidgetListeners() {
    }
}
