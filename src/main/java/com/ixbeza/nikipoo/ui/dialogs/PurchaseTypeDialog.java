/*
 * Lets the user choose between two purchase options and reports the choice through a
 * OneTwoListener. onCreate inflates the layout, sizes the window from the screen height and wires
 * two tappable text views: the first calls onFirst and the second calls onSecond. In both cases
 * the dialog closes before the callback runs. There is no callback when the dialog is closed any
 * other way.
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
import com.ixbeza.nikipoo.interfaces.OneTwoListener;

public class PurchaseTypeDialog extends Dialog {

    private Context context;
    private OneTwoListener listener;

    /**
     * The context must be an Activity, since setUpDialog casts it to reach the window manager; any
     * other Context throws ClassCastException when the dialog is created.
     */
    public PurchaseTypeDialog(Context context, OneTwoListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase_type);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        TextView btnBuyNikipool = findViewById(R.id.tvdptBuyNikipool);
        TextView btnBuySubscription = findViewById(R.id.tvdptBuySubscription);

        // Only the two detail texts get the asset font; the two option buttons keep the layout's
        // typeface.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/iranb.ttf");
        TextView tvSubscriptionDetails = findViewById(R.id.tvdptSubscriptionDetails);
        TextView tvNikipoolDetails = findViewById(R.id.tvdptNikipoolDetails);

        tvSubscriptionDetails.setTypeface(tf);
        tvNikipoolDetails.setTypeface(tf);

        btnBuyNikipool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the listener can open another screen without this
                // dialog on top.
                dismiss();
                listener.onFirst();
            }
        });
        btnBuySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSecond();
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
        // Both sides come from the screen height only: on 1920x1080 landscape this gives 1440 wide
        // and 810 high, and on 1080x1920 portrait 2560 wide and 1440 high, integer division
        // truncating.
        layoutParams.width = 4 * height / 3;
        layoutParams.height = 3 * height / 4;
        window.setAttributes(layoutParams);
    }

}
