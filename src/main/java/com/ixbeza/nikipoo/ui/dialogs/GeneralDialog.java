/*
 * Shows a confirm dialog with a title, a message and yes/no buttons. The button texts default to
 * the app's ok and cancel strings and can be replaced through chained setters before showing.
 * onCreate applies a transparent, full-width, content-height window, then fills the views and
 * wires the buttons. Each button dismisses first and then calls the listener's onConfirm or
 * onDismiss.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.DialogActionListener;

public class GeneralDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessage;
	private Button btnYes;
	private Button btnNo;
	private DialogActionListener dialogActionListener;
	private String title = "";
	private String message = "";
	private String ok;
	private String cancel;
	private Context context;
	

	/**
	 * The listener must be non-null, because the click handlers call it without a check. Closing
	 * by back calls neither of its methods.
	 */
	public GeneralDialog(Context context, DialogActionListener dialogActionListener) {
		super(context);
		this.dialogActionListener = dialogActionListener;
		this.context = context;
		ok = context.getString(R.string.ok);
		cancel = context.getString(R.string.cancel);
	}
	/**
	 * Same as the first constructor, and also sets whether back can close the dialog.
	 */
	public GeneralDialog(Context context, DialogActionListener dialogActionListener, boolean isCancelable) {
		super(context);
		this.dialogActionListener = dialogActionListener;
		this.context = context;
		ok = context.getString(R.string.ok);
		cancel = context.getString(R.string.cancel);
		
		setCancelable(isCancelable);
	}

	/**
	 * String arguments bind to this overload, which only stores the text. onCreate reads every
	 * field once, so set them before the first show.
	 */
	public GeneralDialog setTitle(String msg){
		this.title = msg;
		return this;
	}
	public GeneralDialog setMessage(String msg){
		this.message = msg;
		return this;
	}
	public GeneralDialog setOk(String msg){
		this.ok = msg;
		return this;
	}
	public GeneralDialog setCancel(String msg){
		this.cancel = msg;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_dialog);
		
		//set background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setUpDialog();
		manageDialog();
	}

	//setting up the dialog
	private void manageDialog() {
		tvTitle = findViewById(R.id.tvGDTitle);
		tvMessage = findViewById(R.id.tvGDText);
		btnYes = findViewById(R.id.btnGDYes);
		btnNo = findViewById(R.id.btnGDNo);
		tvTitle.setText(title);
		tvMessage.setText(message);
		btnYes.setText(ok);
		btnNo.setText(cancel);
		
		// if title is empty hide it
		if (title.trim().equals("")) {
			// A whitespace-only title counts as empty; INVISIBLE keeps its space in the layout.
			tvTitle.setVisibility(View.INVISIBLE);
		}

		// if no is empty hide it
		if (cancel.equals("")) {
			// Only an exactly empty cancel text hides the no button. A null would have thrown at
			// this check.
			btnNo.setVisibility(View.INVISIBLE);
		}

		// set yes button listener
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before the callback. No dismiss listener is set, so only these two
				// handlers report a result.
				dismiss();
				dialogActionListener.onConfirm();
			}
		});

		//set no button listener
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				dialogActionListener.onDismiss();
			}
		});
	}
	
	
	private void setUpDialog(){
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// MATCH_PARENT spans the allowed width and WRAP_CONTENT lets the height follow the message
		// length. This runs after setContentView and before manageDialog fills the texts.
		wlp.width   = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
	}

}
