/*
 * Shows a confirmation dialog with a title, a message, an OK button and an optional second button,
 * and reports the outcome to a DialogActionListener2. Callers chain the setters, then show the
 * dialog; onCreate inflates the layout, sizes the window and fills the views from the stored
 * strings. A button press calls onYes or onNo after the dialog closes. A close without a button
 * press, such as the back key when the dialog is cancelable, calls onDismiss instead.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;

public class GeneralDialog2 extends Dialog implements DialogInterface.OnDismissListener {

    private DialogActionListener2 dialogActionListener;
    private TextView tvTitle, tvMessage;
    private Button btnYes, btnNo;
    private String title = "";
    private String message = "";
    private String ok, cancel;
    private Context context;

    private boolean dismissMeansNo;
    /**
     * Starts true and is cleared by each button before it calls dismiss(), so onDismiss can tell a
     * button press from any other way of closing.
     */
    private boolean dismissed = true;

    public GeneralDialog2(Context context, DialogActionListener2 dialogActionListener, boolean dismissMeansNo) {
        super(context);
        this.dialogActionListener = dialogActionListener;
        this.context = context;
        ok = context.getString(R.string.ok);
        cancel = "";
        this.dismissMeansNo = dismissMeansNo;
        // Back-key and outside-touch cancelling are allowed only when dismissMeansNo is true;
        // otherwise only the buttons close the dialog.
        setCancelable(dismissMeansNo);
        setOnDismissListener(this);
    }

    /**
     * The setters only store values and return this for chaining; manageDialog reads them once in
     * onCreate, so they must be called before the first show.
     */
    public GeneralDialog2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public GeneralDialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    public GeneralDialog2 setOk(String ok) {
        this.ok = ok;
        return this;
    }
    public GeneralDialog2 setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView, so this
        // line must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.general_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        tvTitle = findViewById(R.id.tvGDTitle);
        tvMessage = findViewById(R.id.tvGDText);
        btnYes = findViewById(R.id.btnGDYes);
        btnNo = findViewById(R.id.btnGDNo);

        tvTitle.setText(title);
        tvMessage.setText(message);
        btnYes.setText(ok);
        btnNo.setText(cancel);

        // An empty cancel label, the constructor default, hides the No button but keeps its space
        // in the layout, since INVISIBLE rather than GONE is used.
        if (cancel.equals("")) btnNo.setVisibility(View.INVISIBLE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before dismiss() because onDismiss runs as part of
                // dismissing; the listener is called only after the dialog has closed.
                dismissed = false;
                dismiss();
                dialogActionListener.onYes();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissed = false;
                dismiss();
                dialogActionListener.onNo();
            }
        });
    }

    private void setUpDialog() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only closes that bypassed both buttons reach onDismiss, so the listener never gets
        // onDismiss together with onYes or onNo.
        if (dismissed) {
            dialogActionListener.onDismiss();
        }
    }
}
