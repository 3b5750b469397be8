/*
 * Fills in the title of a screen's toolbar and makes its back button act like the system back key.
 */
package com.ixbeza.nikipoo.ui.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.R;

/**
 * The plain toolbar of the information screens: a title and a back button.
 */
public class GeneralToolbar {

    /**
     * The activity's layout must contain tvgtTitle and ivgtBack, or findViewById returns null and
     * the calls below fail.
     */
    public static void manage(final AppCompatActivity activity, String title) {
        TextView tvTitle = activity.findViewById(R.id.tvgtTitle);
        ImageView ivBack = activity.findViewById(R.id.ivgtBack);
        tvTitle.setText(title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
