/*
 * Shows an informational dialog with a title, a message, an image and a close control, with no
 * callback to the caller. Chained setters store the texts and the image location, and onCreate
 * inflates the layout, makes the window full width and fills the views. Tapping the close control
 * only dismisses the dialog.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.squareup.picasso.Picasso;

public class MessageDialog extends Dialog {

    private TextView tvTitle, tvMsg, tvYes;

    private String title;
    private String pic;
    private ImageView ivPic;

    private Context context;
    private String msg;

    /**
     * No listener is taken, and every field stays null until its setter is called.
     */
    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Like the other setters this only stores the value, which is read in onCreate, so it must be
     * called before the first show.
     */
    public MessageDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MessageDialog setImage(String pic) {
        this.pic = pic;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        tvTitle = findViewById(R.id.tvmdTitle);
        tvMsg = findViewById(R.id.tvmdDescription);
        tvYes = findViewById(R.id.tvmdYes);
        ivPic = findViewById(R.id.ivmdPic);

        tvTitle.setText(title);
        tvMsg.setText(msg);
        // An empty string skips loading, so the layout's own content of the image view remains.
        if (!"".equals(pic)) Picasso.get().load(pic).into(ivPic);

        // A TextView serves as the close button; it only dismisses and reports nothing.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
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
}
