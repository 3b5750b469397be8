/*
 * Asks the user to confirm spending a content item's cost, sends the report to the server and
 * records the content locally on success. The dialog registers itself as the ToView of its own
 * APIMethods, so the server answer comes back through updateView. Pressing Yes moves to the
 * loading state and sends the request; updateView then moves to success, which stores the content
 * and closes after a short delay, or to error, which brings Yes back for another try. While
 * loading, No shows a message and keeps the dialog open.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;

public class NikipoolConsumptionDialog extends Dialog implements DialogInterface.OnDismissListener, ToView {

    /**
     * Values of state as set by manageState; each one decides which of Yes, the progress bar and
     * the tick mark is visible.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;

    private Activity activity;

    private ActionListener listener;
    private TextView tvTitle;
    private TextView btnYes;
    private TextView btnNo;

    private String message;

    private APIMethods api;

    private Content content;
    private ContentDb db;

    private ScrollView sc;
    private TextView tvMessage;
    private ImageView ivTick;
    private ProgressBar pbProgress;

    /**
     * -1 matches none of the state constants, so before the first Yes press the No button simply
     * closes the dialog.
     */
    private int state = -1;

    public NikipoolConsumptionDialog(Activity activity, Content content, ContentDb db, ActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.content = content;
        this.db = db;
        // Passing this makes the dialog the receiver of the API result through updateView.
        api = new APIMethods(this);
        // Not cancelable, so the back key and outside touches cannot interrupt a request that is
        // in flight; only No or the success path close it.
        setCancelable(false);
    }

    public NikipoolConsumptionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nikipool_consumption_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpDialog();
        manageDialog();
    }

    private void manageDialog() {
        sc = findViewById(R.id.scncd);
        tvTitle = findViewById(R.id.tvncdTitle);
        tvMessage = findViewById(R.id.tvncdText);
        btnYes = findViewById(R.id.btnncdYes);
        btnNo = findViewById(R.id.btnncdNo);
        pbProgress = findViewById(R.id.pbncdProgress);
        ivTick = findViewById(R.id.ivncdTick);

        tvMessage.setText(message);

        // The font is loaded from the app's assets on every onCreate and applied only to the title
        // and message.
        Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "fonts/iranb.ttf");
        tvTitle.setTypeface(tf);
        tvMessage.setTypeface(tf);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state switches to loading before the request is sent, so a quick No press
                // after Yes is already blocked and Yes is hidden against a second send.
                manageState(STATE_LOADING);
                api.reportNikipoolConsumption(0, SharedPref.getAccessToken(getContext()), content.getContentId(), 1, content.getNikipoolCost());
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In any state except loading, including the initial -1, No dismisses; during
                // loading a snackbar is shown and the dialog stays open.
                if (state != STATE_LOADING)
                    dismiss();
                else {
                    CustomSnackBar.showMsg(activity, "\u0644\u0637\u0641\u0627 \u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0627\u0646\u06cc\u062f", -1);
                }
            }
        });
    }

    private void setUpDialog() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1080x1920 portrait screen gives 1080 wide and 2*1080/3 = 720 high; a
        // 1920x1080 landscape screen gives 1080 wide and 720 high.
        int width = size.x;
        int height = size.y;

        // Width is the shorter screen side, height two thirds of it
        if (width < height) {
            height = 2 * width / 3;
        } else {
            width = height;
            height = 2 * height / 3;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    /**
     * Any value other than the three constants only updates state and changes no view.
     */
    private void manageState(int newState) {
        this.state = newState;
        if (newState == STATE_LOADING) {
            btnYes.setVisibility(View.INVISIBLE);
            pbProgress.setVisibility(View.VISIBLE);
            ivTick.setVisibility(View.INVISIBLE);
        } else if (newState == STATE_SUCCESS) {
            btnYes.setVisibility(View.INVISIBLE);
            pbProgress.setVisibility(View.INVISIBLE);
            ivTick.setVisibility(View.VISIBLE);
        } else if (newState == STATE_ERROR) {
            // Showing Yes again lets the user retry the report after a failure.
            btnYes.setVisibility(
                    View.VISIBLE);
            pbProgress.setVisibility(View.INVISIBLE);
            ivTick.setVisibility(View.INVISIBLE);

            // The message is whatever Error.getText returns when given null.
            CustomSnackBar.showMsg(activity, com.ixbeza.nikipoo.utils.Error.getText(activity, null), -1);
        }
    }

    private void finishWithDelay() {
        // The Handler is bound to the looper of the thread that calls finishWithDelay, so the
        // delayed block runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If onSpend throws, dismiss is skipped and the exception is only printed, leaving
                // the dialog showing the tick mark.
                try {
                    listener.onSpend();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Writes the content row through the DAO on the calling thread.
     */
    private void addToDatabase(Content content) {
        this.db.contentDao().insert(content);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void updateView(int requestType, int result, Object... params) {
        try {
            if (result == 1) {
                manageState(STATE_SUCCESS);
                // The server has taken the cost: a failed local insert must not offer Yes again.
                try {
                    addToDatabase(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishWithDelay();
            } else if (result == 0) {
                manageState(STATE_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            manageState(STATE_ERROR);
        }
    }

    /**
     * Called once after a successful report, 500 ms after the tick mark appears and just before
     * the dialog closes.
     */
    public interface ActionListener {
        void onSpend();
    }
}
