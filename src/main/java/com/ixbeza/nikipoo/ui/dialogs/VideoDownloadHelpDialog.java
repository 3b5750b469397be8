/*
 * Shows a fixed help text about video downloads in two text views with a single close button, and
 * reports nothing back to the caller. onCreate inflates the layout, sizes the window from the
 * screen's shorter side, applies the asset font to both texts and makes the button dismiss the
 * dialog.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;

public class VideoDownloadHelpDialog extends Dialog {

    private TextView btnYes;
    private TextView tvText1;
    private TextView tvText2;
    private Context context;

    public VideoDownloadHelpDialog(Context context) {
        super(context);
        // The context must be an Activity, since setUpDialog casts it to reach the window manager;
        // any other Context throws ClassCastException when the dialog is created.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_download_help);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        // The button id is shared with the layouts TermsDialog uses, so this layout must also
        // define it or the listener setup below fails.
        btnYes = findViewById(R.id.btnegdYes);
        tvText1 = findViewById(R.id.tvdvdhText1);
        tvText2 = findViewById(R.id.tvdvdhText2);

        // The font is loaded from assets each time onCreate runs and applied only to the two help
        // texts.
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/iranb.ttf");
        tvText1.setTypeface(tf);
        tvText2.setTypeface(tf);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setUpDialog() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Width is the shorter screen side, height two thirds of it
        if (width < height) {
            // On a 1080x1920 portrait screen this gives 1080 wide and 720 high; on 1920x1080
            // landscape the width becomes 1080 and the height 720.
            height = 2 * width / 3;
        } else {
            width = height;
            height = 2 * height / 3;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

}
