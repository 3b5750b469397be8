/*
 * Shows the help layout. goHome takes a View so a layout click can call it, and it closes the
 * screen.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixbeza.nikipoo.R;

public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
    }

    public void goHome(View view) {
        finish();
    }
}
