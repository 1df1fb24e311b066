/*
 * Holds the state and helpers shared by the recharge pages. A subclass's onCreate fills order,
 * channelId and payChannel, then calls helpers such as initTitle and initUnit, which read
 * payChannel.page and so must run after it is set. initButtons connects each optional view to an
 * overridable handler, and onGotoPayButtonClicked is left to subclasses. Closing, by the cancel
 * view or the back key, broadcasts result 6001 and finishes, while the other-type view reopens the
 * recharge center. The static R helpers turn resource names into ids through FtnnRes.
 */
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.core.PayCurrency;
import cn.m4399.recharge.core.RechargeConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.mvcenter.Order;
import cn.m4399.recharge.mvcenter.Result;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.widgets.InstructionDialog;

/**
 * 基础Activity，中间弹框和横屏Activity的基类
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Channel found by channelId; its page supplies the title, unit, tel hint and layout resources
	 * used by the helpers below.
	 */
	protected PayType payChannel;
	/**
	 * The order this page edits and pays; subclasses read it from the "order" intent extra.
	 */
	protected Order order;
    protected TextView sumText;
    protected TextView unitText;
    protected TextView subjectText;
    protected TextView titleText;
    protected TextView gameInfoText;
    protected int channelId; // 支付类型id
    protected String unitName; // 单位名称
    /**
     * Text of the product line; subclasses copy it into the order when pay is pressed.
     */
    protected String subject;

    protected PayCurrency currency; // 货币种类

    public abstract void onGotoPayButtonClicked(View v); //"进入支付"按钮事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null if setCurrency was never called.
        currency = RechargeConfig.getCurrency();
    }
    
    /**
     * Builds one listener per action, each forwarding to an overridable method, so a subclass
     * changes behaviour by overriding onCancelButtonClicked and the others rather than rewiring
     * views. Call it after setContentView, since it looks the views up.
     */
    public void initButtons() {
		View.OnClickListener onOtherButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOtherButtonClicked(v);
			}
		};
		
		View.OnClickListener onCancelButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelButtonClicked(v);
			}
		};
		
		View.OnClickListener onTelTextListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTelNumTextClicked(v);
			}
		};
		
		View.OnClickListener onGotoPayButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGotoPayButtonClicked(v);
			}
		};
		
		// Every view is optional; layouts without one of these ids just skip that listener.
		LinearLayout btnOther = (LinearLayout)findViewById(RId("other_type"));
		if (btnOther != null)
			btnOther.setOnClickListener(onOtherButtonListener);
		
		ImageView btnCancel = (ImageView)findViewById(RId("sdk_cancel"));
		if (btnCancel != null)
			btnCancel.setOnClickListener(onCancelButtonListener);
		
		TextView tvTel = (TextView)findViewById(RId("sdk_telephone"));
		if (tvTel != null)
			tvTel.setOnClickListener(onTelTextListener);
		
		Button btnGotoPay = (Button)findViewById(RId("goto_pay"));
		if (btnGotoPay != null)
			btnGotoPay.setOnClickListener(onGotoPayButtonListener);
	}

    /**
     * Each subclass shown calls this in onCreate before setContentView.
     */
    public void setupWindow() {
		// Touches outside the window pass through, and WATCH_OUTSIDE_TOUCH reports them as
		// ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Outside touches are consumed so the window stays open.
    	if (MotionEvent.ACTION_OUTSIDE == event.getAction())
    		return true;

        // A tap inside hides the soft keyboard if a focused view holds it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getCurrentFocus is checked first because with no focused view there is no window
            // token to hide the keyboard from.
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        
        // Inside touches still reach the default handling after the keyboard check.
        return super.onTouchEvent(event);
    }
    
    /**
     * Reads the shared RechargeConfig order, not this page's order field, so a subject set on the
     * page does not change the answer.
     */
    protected boolean hasSubject() {
        String str = RechargeConfig.getOrder().getSubject();
        // Null and empty subjects count alike as no subject.
        return (str == null || str.length() == 0) ? false : true;
    }
    
    /**
     * Needs payChannel set and an sdk_title view in the layout; if either is missing, this throws
     * NullPointerException.
     */
    protected void initTitle() {
    	titleText = (TextView) findViewById(RId("sdk_title"));
        titleText.setText(payChannel.page.title);
    }
    
    /**
     * Resolves the channel's unit string once; subclasses reuse unitName, for example to strip the
     * unit from suggestion labels.
     */
    protected void initUnit() {
        unitName = getString(payChannel.page.unitRes);
        unitText = (TextView) findViewById(RId("unit"));
        unitText.setText(unitName);
    }
    
    /**
     * Unlike initTitle, this does nothing when the layout has no sdk_telephone view or no channel
     * is set.
     */
    public void initTelText() {
        TextView telText = (TextView) findViewById(RId("sdk_telephone"));
        if (telText != null && payChannel != null)
        	telText.setText(payChannel.page.telHintRes);
    }

    /**
     * 点击"客服电话"后事件
     */
    public void onTelNumTextClicked(View v) {
        // The clicked view is the telephone text itself, so its displayed text is the number
        // offered for dialing.
        final String strTelNum = ((TextView) v).getText().toString();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(RString("call_phone_tips")).setMessage(strTelNum)
                .setNegativeButton(RString("call_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(RString("call_ok"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialing happens only on the positive button; the negative button just
                        // dismisses.
                        dialTel(strTelNum);
                        dialog.dismiss();
                    }
                });
        AlertDialog dlg = b.create();
        dlg.show();
    }

    private void dialTel(String strTelNum) {
        Uri uri = Uri.parse("tel:" + strTelNum);
        // ACTION_CALL dials at once and needs the CALL_PHONE permission.
        Intent intent = new Intent("android.intent.action.CALL", uri);
        intent.setData(uri);
        startActivity(intent);
    }

    // 关闭按钮事件
    public void onCancelButtonClicked(View v) {
        // Closing broadcasts result 6001 on PAY_OVER_ACTION before finishing.
        Result result = new Result(6001, Result.resolveMessage(this, 6001), "", "", 0);
        // This broadcast sets no package, so any registered receiver of the action gets it.
        Intent intent = new Intent("com.ftnn.mvcenter.PAY_OVER_ACTION");
        intent.putExtra("result", result);
        sendBroadcast(intent);
        finish();
    }

    public void onOtherButtonClicked(View v) {
        Intent intent = new Intent(this, RechargeCenterActivity.class);
        // This passes the shared order from RechargeConfig, not this page's order field.
        intent.putExtra("order", RechargeConfig.getOrder());
        startActivity(intent);
        finish();
    }
    
    /**
     * Puts the channel name into the mt_title format for the dialog title and shows the given text
     * as its body; PayUnfixedSumActivity uses it for shut-down channels.
     */
    protected void showInstruction(String channelName, String instruction) {
        String titleText = String.format(RStringStr("mt_title"), channelName);
        InstructionDialog dialog = new InstructionDialog(this, RLayout("m4399_rec_dialog_instruction"), RStyle("MyDialog"));
        dialog.setTitle(titleText);
        dialog.setMessage(instruction);
        dialog.show();
    }

    /**
     * The rmd_item button of the grid cell that shows position, or null when that cell is off
     * screen: the grid's children are its visible cells, counted from the first visible position.
     */
    protected static Button visibleItemButton(GridView grid, int position) {
        // Example: with first visible position 4, position 6 maps to child 2, while position 2
        // gives index -2, for which getChildAt returns null.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return cell == null ? null : (Button) cell.findViewById(RId("rmd_item"));
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel just like the close button. super is not called, so default key
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onCancelButtonClicked(null);
		return false;
	}
    
    ////////////////////资源响应////////////////////
	public static int R(String p, String d) {
		// Every helper below resolves by name at run time, so a misspelled name is not caught by
		// the compiler.
		return FtnnRes.R(p, d);
	}
	
	public static int RString(String p) {
		return R(p, "string");
	}
	
	/**
	 * Returns the string text itself rather than its id, which the String.format calls need.
	 */
	public static String RStringStr(String p) {
		return FtnnRes.RStringStr(p);
	}
	
	public static int RLayout(String p) {
		return R(p, "layout");
	}
	
	public static int RDrawable(String p) {
		return R(p, "drawable");
	}
	
	public static int RId(String p) {
		return R(p, "id");
	}
	
	public static int RStyle(String p) {
		return R(p, "style");
	}
	////////////////////////////////////////////////
}
