/*
 * Shows a centered modal dialog holding a code image, a text input, a message line and cancel, OK
 * and refresh buttons, all looked up by resource name through FtnnRes. The constructor wires
 * cancel and OK to simply dismiss; callers swap in their own OK and refresh handlers through the
 * setters, then read the typed text with getInputText and reset it with clearInput.
 */
package cn.m4399.recharge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class CaptchaDialog extends Dialog {
	/**
	 * Default OK handler, which only closes the dialog; a caller that needs the typed code must
	 * install its own listener with setOkListener.
	 */
	View.OnClickListener dismissOkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	};
	View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	};
	View.OnClickListener refreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			refresh();
		}
	};
	ImageView codeImage;
	EditText inputField;
	TextView messageView;
	Button cancelButton;
	Button okButton;
	Button refreshButton;
	
	public CaptchaDialog(Context context, int style) {
		super(context, style);
		// Must run before the findViewById calls below, otherwise they return null and the
		// setOnClickListener calls throw.
		setContentView(FtnnRes.RLayout("m4399_rec_dialog_id_verifiy"));

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		// Touches outside the window leave the dialog open.
		setCanceledOnTouchOutside(false);

		codeImage = (ImageView) findViewById(FtnnRes.RId("id_code"));
		inputField = (EditText) findViewById(FtnnRes.RId("id_edittext"));
		messageView = (TextView) findViewById(FtnnRes.RId("id_message"));
		
		cancelButton = (Button) findViewById(FtnnRes.RId("id_cancel"));
		cancelButton.setOnClickListener(cancelListener);

		okButton = (Button) findViewById(FtnnRes.RId("id_ok"));
		okButton.setOnClickListener(dismissOkListener);
		
		// No listener is attached here, so the refresh button does nothing until
		// setRefreshListener is called.
		refreshButton = (Button) findViewById(FtnnRes.RId("id_refresh"));
	}
	
	/**
	 * Replaces the default dismiss handler entirely, so the new listener must call dismiss itself
	 * if the dialog should close.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
	
	public void setRefreshListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}
	
	/**
	 * A null bitmap is ignored and the previous image stays shown.
	 */
	public void setCodeImage(Bitmap bitmap) {
		if (bitmap != null) {
			codeImage.setImageBitmap(bitmap);
		}
	}
	
	public String getInputText() {
		return inputField.getText().toString();
	}
	
	private void refresh() {
	}
	
	public void clearInput() {
		inputField.setText("");
	}
	
	/**
	 * The flag goes straight to View.setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public void setMessageVisibility(int flag) {
		messageView.setVisibility(flag);
	}
}
