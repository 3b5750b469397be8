/*
 * Lets the user enter a discount code, checks it with the server through APIMethods and passes a
 * valid Discount to the caller. The yes button validates and trims the input, switches to loading
 * and sends the request. The result returns through the ToView callback updateView, which moves
 * the dialog to success or error. state decides which of the yes button, progress bar and tick is
 * visible, and the no button refuses to close while loading.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.Discount;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.Error;

public class DiscountDialog extends Dialog implements DialogInterface.OnDismissListener, ToView {

	private TextView tvTitle;
	private TextView btnYes;
	private TextView btnNo;
	private TextView tvDiscount;
	private Activity activity;

	private ActionListener listener;
	private EditText edDiscount;
	private String discountCode;
	private APIMethods api;
	/**
	 * Holds -1 until the first request, and only STATE_LOADING blocks the no button.
	 */
	private int state = -1;
	public static final int STATE_LOADING = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR = 2;
	private ProgressBar pbProgress;
	private ImageView ivTick;

	public interface ActionListener {
		public void onConfirm(Discount discount);
	}

	public DiscountDialog(Activity activity, ActionListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		// APIMethods receives this dialog as its ToView, so results arrive in updateView.
		this.api = new APIMethods(this);
		// Back cannot close the dialog. Only the no button outside loading, or a confirmed code,
		// dismisses it.
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_discount);
		
		//set background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setUpDialog();
		manageDialog();
	}

	//setting up the dialog
	private void manageDialog() {
		
		tvTitle = (TextView) findViewById(R.id.tvddTitle);
		tvDiscount = (TextView) findViewById(R.id.tvddDiscountGuide);
		edDiscount = (EditText) findViewById(R.id.edddDiscount);
		btnYes = (TextView) findViewById(R.id.btnddYes);
		btnNo = (TextView) findViewById(R.id.btnddNo);
		pbProgress = (ProgressBar) findViewById(R.id.pbddProgress);
		ivTick = (ImageView) findViewById(R.id.ivddTick);

		// A stored value of exactly 1 shows the guide text; any other value hides it with GONE, so
		// it takes no space.
		int visibility = SharedPref.getDiscountGuideVisibility(activity);
		if(visibility == 1)
			tvDiscount.setVisibility(View.VISIBLE);
		else
			tvDiscount.setVisibility(View.GONE);

		Typeface tfIran =  Typeface.createFromAsset(activity.getAssets(), "fonts/iranb.ttf");
		tvTitle.setTypeface(tfIran);

		// set yes button listener
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends request id 0, the saved access token and the trimmed code.
				if (checkAndSetDiscountCode()) {
					manageState(DiscountDialog.STATE_LOADING);
					api.checkDiscountCode(0, SharedPref.getAccessToken(getContext()), discountCode);}
			}
		});

		//set no button listener
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While loading, only a wait message is shown. In every other state, including
				// success before the delayed close, the dialog is dismissed.
				if (state != STATE_LOADING)
					dismiss();
				else
					CustomSnackBar.showMsg(activity, "لطفا منتظر بمانید", -1);
			}
		});
	}

	/**
	 * Rejects blank input with a snackbar and otherwise stores the trimmed text. For example, "
	 * AB12 " becomes "AB12" and "   " is rejected. Returns true only when a code was stored.
	 */
	private boolean checkAndSetDiscountCode() {
		discountCode = edDiscount.getText().toString();
		if (discountCode == null || discountCode.trim().isEmpty()) {
			CustomSnackBar.showMsg(activity, "لطفا کد تخفیف را وارد کنید", -1);
			return false;
		} else
			discountCode = edDiscount.getText().toString().trim();
		return true;
	}

	private void setUpDialog() {
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int mScreenWidth = size.x;
		int mScreenHeight = size.y;

		//set dimens
		if(mScreenWidth < mScreenHeight){
			// Uses the shorter screen edge: 1080x1920 gives width 1080 and height 720, and
			// 1920x1080 gives the same.
			wlp.height = mScreenWidth * 2 / 3;
			wlp.width = mScreenWidth;
		}else {
			wlp.height = mScreenHeight * 2 / 3;
			wlp.width = mScreenHeight;
		}
		window.setAttributes(wlp);
	}

	/**
	 * Loading hides yes and shows the spinner. Success shows only the tick and keeps yes hidden,
	 * so the code cannot be resent. Error brings yes back, and other values change only the field.
	 */
	private void manageState(int state) {
		this.state = state;
		if (state == STATE_LOADING) {
			btnYes.setVisibility(View.INVISIBLE);
			pbProgress.setVisibility(View.VISIBLE);
			ivTick.setVisibility(View.INVISIBLE);
		} else if (state == STATE_SUCCESS) {
			btnYes.setVisibility(View.INVISIBLE);
			pbProgress.setVisibility(View.INVISIBLE);
			ivTick.setVisibility(View.VISIBLE);
		} else if (state == STATE_ERROR) {
			btnYes.setVisibility(View.VISIBLE);
			pbProgress.setVisibility(View.INVISIBLE);
			ivTick.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void updateView(int apiId, int result, Object... params) {
		try {
			NikiPooResponse<Discount> response = (NikiPooResponse<Discount>) params[0];
			if (result == 1) {
				if (response.getResponse().isValid()) {
					manageState(STATE_SUCCESS);

					Discount discount = response.getResponse();
					// Attaches the code the user typed to the Discount handed to the listener.
					discount.setDiscountCode(discountCode);

					finishWithDelay(discount);
				} else {
					manageState(STATE_ERROR);

					String errorCode = response.getErrorMsg();
					String text = Error.getText(activity, errorCode);
					CustomSnackBar.showMsg(activity, text, 0);
				}
			} else if (result == 0) {
				manageState(STATE_ERROR);
				String errorCode = response != null ? response.getErrorMsg(): null;
				String text = Error.getText(activity, errorCode);

				CustomSnackBar.showMsg(activity, text, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			manageState(STATE_ERROR);

			String text = Error.getText(activity, null);
			CustomSnackBar.showMsg(activity, text, 0);
		}
	}

	private void finishWithDelay(final Discount discount) {
		// new Handler() binds to the calling thread's Looper, so updateView must run on a Looper
		// thread. After 500 ms onConfirm runs before dismiss, and if it throws, dismiss is skipped
		// and the exception is only logged.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onConfirm(discount);
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
}
