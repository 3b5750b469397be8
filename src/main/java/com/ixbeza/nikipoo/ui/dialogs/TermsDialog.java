/*
 * Shows a scrollable block of text, such as terms, with a title and one confirm button, and
 * reports the outcome to an optional DialogActionListener2. Callers chain the setters and then
 * show the dialog; onCreate picks one of two layouts from the cancel label, sizes the window from
 * the screen and fills the views. Pressing the button calls onYes after closing. Any other close
 * calls onDismiss, and a null listener is skipped in both cases.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;

public class TermsDialog extends Dialog implements DialogInterface.OnDismissListener {

    private DialogActionListener2 dialogActionListener;
    private TextView tvTitle, tvMessage;
    private ScrollView sc;
    private TextView btnYes;
    private String title = "";
    private String message = "";
    private String ok, cancel;
    private Context context;

    /**
     * Starts true and is cleared only by the button, so onDismiss can tell a button press from a
     * back-key close.
     */
    private boolean dismissed = true;

    public TermsDialog(Context context, DialogActionListener2 dialogActionListener, boolean dismissMeansNo) {
        super(context);
        this.dialogActionListener = dialogActionListener;
        this.context = context;
        ok = context.getString(R.string.ok);
        cancel = "";
        // The dismissMeansNo argument only decides whether the back key and outside touches may
        // close the dialog; it is not stored.
        setCancelable(dismissMeansNo);
        setOnDismissListener(this);
    }

    public TermsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TermsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TermsDialog setOk(String ok) {
        this.ok = ok;
        return this;
    }

    public TermsDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cancel label is never shown; it only selects the layout: empty, the default, gives
        // terms_dialog, otherwise custom_general_dialog.
        if (cancel.isEmpty())
            setContentView(R.layout.terms_dialog);
        else
            setContentView(R.layout.custom_general_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    /**
     * These views are dereferenced without checks, so whichever layout onCreate chose must define
     * all four ids.
     */
    private void manageDialog() {
        sc = findViewById(R.id.scegd);
        tvTitle = findViewById(R.id.tvegdTitle);
        tvMessage = findViewById(R.id.tvegdText);
        btnYes = findViewById(R.id.btnegdYes);

        tvTitle.setText(title);
        tvMessage.setText(message);
        btnYes.setText(ok);

        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/iranb.ttf");
        tvTitle.setTypeface(tf);
        tvMessage.setTypeface(tf);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissed = false;
                dismiss();
                // A null listener is allowed; the dialog then just closes.
                if (dialogActionListener != null)
                    dialogActionListener.onYes();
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
        // Portrait 1080x1920 gives 1080 wide and 3*1080/2 = 1620 high; landscape 1920x1080 gives
        // 3*1920/4 = 1440 wide and 9*1080/10 = 972 high.
        if (width < height) {
            height = 3 * width / 2;
        } else {
            width = 3 * width / 4;
            height = 9 * height / 10;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a close that bypassed the button reaches the listener here, and only when a
        // listener was given.
        if (dismissed) {
            if (dialogActionListener != null) {
                dialogActionListener.onDismiss();
            }
        }
    }
}
