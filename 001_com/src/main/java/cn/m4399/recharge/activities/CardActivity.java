package cn.m4399.recharge.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.pay.CardPayChannel;
import cn.m4399.recharge.widgets.InstructionDialog;

public abstract class CardActivity extends BaseActivity {

	protected EditText serialEdit;
	protected EditText passwordEdit;
	protected InstructionDialog instructionDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onGotoPayButtonClicked(View view) {
		// The subject is set even when the input check fails. Serial and password are stored and
		// paid only after checkInput passes.
		order.setSubject(subject);
		serialEdit = (EditText) findViewById(RId("serial"));
		passwordEdit = (EditText) findViewById(RId("passwd"));
		String serialStr = serialEdit.getText().toString();
		String passwdStr = passwordEdit.getText().toString();
		if (CardPayChannel.checkInput(this, serialStr, passwdStr)) {
			order.setCardSerial(serialStr);
			order.setCardPassword(passwdStr);
			channel.setActivity(this);
			channel.payer.pay(order);
		}
	}

	public void bindInstruction() {
		TextView instructionView = (TextView) findViewById(RId("sdk_instruction"));
		if (instructionView != null) {
			instructionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onInstructionTextClicked(v);
				}
			});
		}
	}
	
	public void onInstructionTextClicked(View v) {
		showCardInstruction();
	}
	
	/**
	 * A new dialog is built on every click; the field keeps only the latest.
	 */
	protected void showCardInstruction() {
		String title = getString(channel.display.instructionTitleRes);
		String message = getString(channel.display.instructionMessageRes);
		instructionDialog = new InstructionDialog(this,
				RLayout("m4399_rec_dialog_instruction"), RStyle("MyDialog"));
		instructionDialog.setTitle(title);
		instructionDialog.setMessage(message);
		instructionDialog.show();
	}
	
	protected void underlineInstruction() {
		TextView instructionView = (TextView) findViewById(RId("sdk_instruction"));
		if (instructionView != null) {
			instructionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			int msgId = channel.display.instructionLinkRes;
			// A resource id of 0 keeps the layout's own text.
			if (msgId != 0) {
				instructionView.setText(msgId);
			}
		}
	}
}
