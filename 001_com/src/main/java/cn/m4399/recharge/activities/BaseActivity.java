package cn.m4399.recharge.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.channel.ChannelInfo;
import cn.m4399.recharge.core.PayCurrency;
import cn.m4399.recharge.core.RechargeManager;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.widgets.InstructionDialog;

/**
 * Subclasses must set channel and order before initTitle, initUnit or updateTelephone run, since
 * those read channel.display.
 */
public abstract class BaseActivity extends Activity {
	
	protected TextView sumView;
	protected TextView unitView;
	protected TextView subjectView;
	protected TextView titleView;
	protected TextView gameInfoView;
	protected Order order;
	protected ChannelInfo channel;
	protected int channelId;
	protected PayCurrency currency;
	protected String subject;
	protected String unitName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currency = RechargeManager.getCurrency();
	}
	
	public abstract void onGotoPayButtonClicked(View view);
	
	/**
	 * Each view is optional, so a layout without one simply leaves it unbound.
	 */
	public void bindButtons() {
		View.OnClickListener otherType = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOtherButtonClicked(v);
			}
		};
		View.OnClickListener cancelPay = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelButtonClicked(v);
			}
		};
		View.OnClickListener telClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTelNumTextClicked(v);
			}
		};
		
		View.OnClickListener payClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onGotoPayButtonClicked(v);
			}
		};

		LinearLayout otherTypeBtn = (LinearLayout) findViewById(RId("other_type"));
		if (otherTypeBtn != null)
			otherTypeBtn.setOnClickListener(otherType);
		
		ImageView cancelView = (ImageView) findViewById(RId("sdk_cancel"));
		if (cancelView != null) {
			cancelView.setOnClickListener(cancelPay);
		}
		
		TextView telephoneView = (TextView) findViewById(RId("sdk_telephone"));
		if (telephoneView != null) {
			telephoneView.setOnClickListener(telClick);
		}
		
		Button gotoPayButton = (Button) findViewById(RId("goto_pay"));
		if (gotoPayButton != null) {
			gotoPayButton.setOnClickListener(payClick);
		}
	}
	
	public void setupWindow() {
		// let touches pass outside the window and report them as ACTION_OUTSIDE
		getWindow().setFlags(0x20, 0x20);
		// setFlags only changes the masked bits, so setting this flag separately keeps the first
		// one.
		getWindow().setFlags(0x40000, 0x40000);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches are consumed so they do not close the window. A touch down hides the
		// soft keyboard.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager m = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	protected boolean hasSubject() {
		String mtSubject = RechargeManager.getCurrentOrder().getSubject(); // 输入的参数
		// A null or empty subject both count as none.
		if (mtSubject == null || mtSubject.length() == 0) {
			return false;
		}
		return true;
	}
	
	protected void initTitle() {
		titleView = (TextView) findViewById(RId("sdk_title"));
		titleView.setText(channel.display.title);
	}

	protected void initUnit() {
		unitName = getString(channel.display.unitRes);
		unitView = (TextView) findViewById(RId("unit"));
		unitView.setText(unitName);
	}
	
	public void updateTelephone() {
		TextView telephoneView = (TextView) findViewById(RId("sdk_telephone"));
		if (telephoneView != null) {
			if (channel != null) {
				telephoneView.setText(channel.display.telephone);
			}
		}
	}

	public void onTelNumTextClicked(View v) {
		TextView t = (TextView) v;
		final String telNum = t.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RString("call_phone_tips"))
				.setMessage(telNum)
				.setNegativeButton(RString("call_cancel"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(RString("call_ok"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialTel(telNum);
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * ACTION_CALL dials without a confirm screen; the dialog in onTelNumTextClicked is the only
	 * confirmation.
	 */
	private void dialTel(String telNum) {
		Uri uri = Uri.parse("tel:" + telNum);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * view is unused and may be null, since onKeyDown passes null. Result 6001 is broadcast before
	 * finish so the receiver hears of the cancel.
	 */
	public void onCancelButtonClicked(View view) {
		Result result = new Result(6001, Result.getMessage(this,
				6001), "", "", 0);
		Intent intent = new Intent("com.ftnn.mvcenter.PAY_OVER_ACTION");
		intent.putExtra("result", result);
		sendBroadcast(intent);
		finish();
	}
	
	public void onOtherButtonClicked(View view) {
		// The shared current order is handed on, not this activity's copy, and this screen closes.
		Intent intent = new Intent(BaseActivity.this,
				RechargeCenterActivity.class);
		intent.putExtra("order", RechargeManager.getCurrentOrder());
		startActivity(intent);
		finish();
	}
	
	protected void showInstructionDialog(String title, String message) {
		String strTitle = String.format(
				RStringStr("mt_title"),
				RStringStr("mt_channel"));
		InstructionDialog instructionDialog;
		instructionDialog = new InstructionDialog(this,
				RLayout("m4399_rec_dialog_instruction"), RStyle("MyDialog"));
		instructionDialog.setTitle(strTitle);
		instructionDialog.setMessage(message);
		instructionDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without super; back goes through the cancel broadcast instead of
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancelButtonClicked(null);
		}
		return false;
	}
	
	/**
	 * Resources are looked up by name at runtime, so these strings must match resource names
	 * exactly.
	 */
	public static int R(String var, String type) {
		return FtnnRes.R(var, type);
	}

	public static int RString(String var) {
		return R(var, "string");
	}

	public static String RStringStr(String var) {
		return FtnnRes.RStringStr(var);
	}

	public static int RLayout(String var) {
		return R(var, "layout");
	}

	public static int RDrawable(String var) {
		return R(var, "drawable");
	}

	public static int RId(String var) {
		return R(var, "id");
	}

	public static int RStyle(String var) {
		return R(var, "style");
	}
}
