/*
 * Shows a dialog with a title, an image loaded from a string location and a single OK button.
 * Callers chain setTitle, setOk and setImage before showing; onCreate inflates the layout,
 * stretches the window to full width and binds the views. Pressing OK closes the dialog and then
 * calls the nested listener's onYes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.squareup.picasso.Picasso;

public class ImageDialog extends Dialog implements DialogInterface.OnDismissListener {

    private DialogActionListener dialogActionListener;
    private TextView tvTitle;
    private ImageView iv;
    private Button btnYes;
    private String title;
    private String ok;
    private String pic;
    private Context context;

    private boolean dismissMeansNo;
    /**
     * Cleared by the OK button before it dismisses; nothing else in this class reads it.
     */
    private boolean dismissed = true;

    public ImageDialog(Context context, DialogActionListener dialogActionListener, boolean dismissMeansNo) {
        super(context);
        this.dialogActionListener = dialogActionListener;
        this.context = context;
        title = "";
        ok = context.getString(R.string.ok);
        this.dismissMeansNo = dismissMeansNo;
        // When dismissMeansNo is false the back key and outside touches cannot close the dialog,
        // so OK is the only way out.
        setCancelable(dismissMeansNo);
    }

    public ImageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImageDialog setOk(String ok) {
        this.ok = ok;
        return this;
    }

    /**
     * Stored until onCreate, so it must be set before the first show.
     */
    public ImageDialog setImage(String pic) {
        this.pic = pic;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        tvTitle = findViewById(R.id.tvGDTitle);
        btnYes = findViewById(R.id.btnGDYes);
        iv = findViewById(R.id.ividSample);

        tvTitle.setText(title);
        btnYes.setText(ok);
        // An empty string skips the Picasso load and leaves the image view with whatever the
        // layout gives it.
        if (!"".equals(pic)) Picasso.get().load(pic).into(iv);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before onYes runs, so the listener acts with the dialog
                // already gone.
                dismissed = false;
                dismiss();
                dialogActionListener.onYes();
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

    /**
     * Has an empty body, so any dismissal produces no callback from here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Callback for the single OK button; there is no callback for any other way of closing.
     */
    public interface DialogActionListener {
        void onYes();
    }
}
