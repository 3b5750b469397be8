/*
 * Shows a one- or two-button message dialog, configured through chained setters before it is
 * shown, in a transparent window sized from the screen's shorter edge. onCreate picks the
 * single-button layout when the cancel label is empty, sizes the window, then fills the views and
 * wires the buttons. The dismissed flag records how the dialog closed: a button click reports
 * onYes or onNo, while any other dismissal, such as back when cancelable, reports onDismiss.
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

public class CustomGeneralDialog extends Dialog implements
		DialogInterface.OnDismissListener {

	private TextView tvTitle;
	private TextView tvMessage;
	private TextView btnYes;
	private TextView btnNo;
	private DialogActionListener2 dialogActionListener;
	private String title = "";
	private String message = "";
	private String ok;
	private String cancel;
	private Context context;
	private ScrollView sc;
	/**
	 * Starts true so that a dismissal not caused by a button reaches onDismiss. The button
	 * handlers set it to false, and nothing sets it back.
	 */
	private boolean dismissed = true;

	/**
	 * cancel starts empty, so without setCancel the single-button layout is used.
	 */
	public CustomGeneralDialog(Context context, DialogActionListener2 dialogActionListener, boolean isCancelable) {
		super(context);
		this.dialogActionListener = dialogActionListener;
		this.context = context;
		ok = context.getString(R.string.ok);
		cancel = "";
		setCancelable(isCancelable);
		setOnDismissListener(this);
	}

	/**
	 * Calls with a String argument bind to this overload, not Dialog.setTitle(CharSequence), so it
	 * only stores text. onCreate reads every setter's field once, so set them all before the first
	 * show.
	 */
	public CustomGeneralDialog setTitle(String msg){
		this.title = msg;
		return this;
	}
	public CustomGeneralDialog setMessage(String msg){
		this.message = msg;
		return this;
	}
	public CustomGeneralDialog setOk(String msg){
		this.ok = msg;
		return this;
	}
	public CustomGeneralDialog setCancel(String msg){
		this.cancel = msg;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// cancel must be non-null here. An empty label selects the layout without a second button.
		if(cancel.isEmpty())
			setContentView(R.layout.custom_general_dialog_single_button);
		else
			setContentView(R.layout.custom_general_dialog);

		//set background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setUpDialog();
		manageDialog();
	}

	//setting up the dialog
	private void manageDialog() {
		sc = findViewById(R.id.scegd);
		
		tvTitle = findViewById(R.id.tvegdTitle);
		tvMessage = findViewById(R.id.tvegdText);
		btnYes = findViewById(R.id.btnegdYes);
		btnNo = findViewById(R.id.btnegdNo);
		tvTitle.setText(title);
		tvMessage.setText(message);
		btnYes.setText(ok);
		btnNo.setText(cancel);

		Typeface tfIran =  Typeface.createFromAsset(context.getAssets(), "fonts/iranb.ttf");
		tvTitle.setTypeface(tfIran);
		tvMessage.setTypeface(tfIran);

		// if no is empty hide it
		if (cancel.equals("")) {
			// INVISIBLE keeps the button's space in the layout.
			btnNo.setVisibility(View.INVISIBLE);
		}

		// set yes button listener
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag before dismiss() stops onDismiss from also calling the
				// listener, so each click yields exactly one callback.
				dismissed = false;
				dismiss();
				if (dialogActionListener != null) dialogActionListener.onYes();
			}
		});

		//set no button listener
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissed = false;
				dismiss();
				if (dialogActionListener != null) dialogActionListener.onNo();
			}
		});
	}

	private void setUpDialog(){
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// context must be an Activity or this cast throws. Both sides come from the shorter screen
		// edge: 1080x1920 and 1920x1080 each give width 1080 and height 720.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int mScreenWidth = size.x;
		int mScreenHeight = size.y;

		//set dimens
		if(mScreenWidth < mScreenHeight){
			wlp.height = mScreenWidth * 2 / 3;
			wlp.width = mScreenWidth;
		}else {
			wlp.height = mScreenHeight * 2 / 3;
			wlp.width = mScreenHeight;
		}
		window.setAttributes(wlp);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dismissed) {
			if(dialogActionListener != null)
				dialogActionListener.onDismiss();
		}
	}
}
