/*
 * Builds a modal confirmation dialog entirely in code: a blue title bar, a centred message with an
 * optional hint line under it, and a row of two equal-width buttons. The constructor builds the
 * view tree and makes the window background transparent. When a non-zero width in dp is given, it
 * also converts that width to pixels for the window. Callers set text with showMessage or
 * showOkOnly, register a DialogEventListener with setCallback, then call show. Either button
 * dismisses the dialog first and then reports onConfirm or onCancel to the listener if one is set.
 */
package com.sj4399.pay.settings.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj4399.pay.settings.DialogEventListener;
import com.sj4399.pay.settings.theme.DrawableUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private FrameLayout root;
    private LinearLayout panel;
    
    private LinearLayout messageLayout;
    
	private TextView hintText,messageText;
    
    private Button positiveButton, negativeButton;
    /**
     * Window width in dp, not pixels; the constructor scales it by display density, so 280 dp at
     * density 2.0 gives 280 * 2 + 0.5 = 560.5, truncated to 560 px.
     */
    private static int defaultWidth=280;
    private static int defaultHeight=0;
    
    private DialogEventListener callback;

    @Override
    public void show() {
        super.show();
    }
    
    public ConfirmDialog(Context context) {
        this(context,defaultWidth,defaultHeight);
    	// Only this constructor blocks the back key and outside touches; the three-argument
    	// constructor keeps the platform's default cancel behaviour.
    	this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
    
    public ConfirmDialog(Context context,int width,int height) {
        super(context);
        initViews();
        setContentView(root);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A transparent window background leaves only the panel's own colours visible, with no
        // platform dialog frame around it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A width of 0 keeps the window's default width; the added 0.5f rounds to the nearest
        // pixel, e.g. 280 dp at density 1.5 is 420.5, cast to 420.
        if(width != 0){
        	layoutParams.width = (int) (width * getDensity()  + 0.5f);
        }
        window.setAttributes(layoutParams);
     
    }
    public void setCallback(DialogEventListener callback) {
		this.callback = callback;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The search key is consumed here so it never reaches the default dialog key handling.
    	if( keyCode == KeyEvent.KEYCODE_SEARCH){
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	private void initViews() {
		root = new FrameLayout(getContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
        this.setContentView(root);

        //panel 
        panel = new LinearLayout(getContext());
        panel.setBackgroundColor(0xfff9f9f9);
        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        panel.setLayoutParams(llp);
        
        panel.setOrientation(LinearLayout.VERTICAL);
        root.addView(panel);
        
        //标题栏
        RelativeLayout titleBar=new RelativeLayout(getContext());
        // The title bar is fixed at 42 dp high, whatever the title text size.
        RelativeLayout.LayoutParams llp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,dpToPx(42));
        titleBar.setLayoutParams(llp2);
        titleBar.setPadding(0, 0, 0, 0);
        titleBar.setBackgroundColor(0xff499de6);
        
        //标题文字
        TextView  titleText = createTextView("提示", 0xffffffff, 22);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llp6=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        llp6.gravity=Gravity.CENTER_VERTICAL;
        titleText.setPadding(dpToPx(14), 0, 0, 0);
        titleText.setLayoutParams(llp6);
        titleBar.addView(titleText);
        panel.addView(titleBar);
        
        //内容区域
        messageLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams llp7=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        // The message area gets 20 dp of space above and below it, between the title bar and the
        // buttons.
        llp7.topMargin=dpToPx(20);
        llp7.bottomMargin=dpToPx(20);
        messageLayout.setGravity(Gravity.CENTER);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        panel.addView(messageLayout, llp7);
        
        //内容一
        messageText = new TextView(getContext());
        messageText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llp8=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        llp8.gravity=Gravity.CENTER;
        messageText = createTextView("是否关闭悬浮图标?", Color.BLACK, 18);
        messageText.setGravity(Gravity.CENTER);
        messageText.setBackgroundColor(0xfff9f9f9);
        // INVISIBLE, unlike GONE, keeps the message's space in the layout before showMessage makes
        // it visible.
        messageText.setVisibility(View.INVISIBLE);
        messageLayout.addView(messageText, llp8);
        
        //内容二
        hintText = new TextView(getContext());
        hintText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llp9=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        llp9.gravity=Gravity.CENTER;
        hintText = createTextView("关闭后下次登录将重新开启", Color.BLACK, 16);
        hintText.setGravity(Gravity.CENTER);
        hintText.setBackgroundColor(0xfff9f9f9);
        // The hint takes no space until showMessage is called with a non-null hint.
        hintText.setVisibility(View.GONE);
        messageLayout.addView(hintText, llp9);
 
        
        //button group        
        LinearLayout btnGrp = new LinearLayout(getContext());
        // The 1 px top padding lets the grey group background show as a divider line above the
        // buttons.
        btnGrp.setPadding(0,1,0,0);//outer
        btnGrp.setBackgroundColor(0xffcccccc);
        btnGrp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        btnGrp.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(btnGrp);


        // button1
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,dpToPx(48));
        // Both buttons are added with this same params object, so they share weight 1 and split
        // the row width equally.
        btnParam.weight = 1;
        positiveButton =createButton("确定");
        positiveButton.setOnClickListener(this);
        btnGrp.addView(positiveButton, btnParam);

        // button2
        negativeButton =createButton("取消");
        negativeButton.setOnClickListener(this);
        // The 1 px left margin lets the grey background show through as a line between the two
        // buttons.
        btnParam.leftMargin = 1;
        btnGrp.addView(negativeButton, btnParam);
	}
	

	/**
	 * description:创建按钮
	 * @param text
	 * @return
	 */
	private Button createButton(String text) {
		Button button =new Button(getContext());;
		button.setText(text);
		// DIP units make the text size follow screen density but not the user's font-scale
		// setting.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button.setTextColor(0xff499de6);
		
		// These drawables give the button a separate pressed background from its normal one.
		ColorDrawable pressedDrawable = DrawableUtils.createPressedDrawable();
        ColorDrawable normalDrawable = DrawableUtils.createNormalDrawable();
        DrawableUtils.setButtonBackground(button,normalDrawable, pressedDrawable, normalDrawable);
        
		return button;
	}
	
	/**
	 * description:创建text
	 * @param text
	 * @param color
	 * @param size
	 * @return
	 */
	private TextView createTextView(String text,int color,int size){
		TextView textView=new TextView(getContext());
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView.setTextColor(color);
		return textView;
	}
	
	/**
	 * A null hint hides the hint line entirely; an empty string still shows it, as a blank line.
	 * This can be called before or after show.
	 */
	public void showMessage(String message,String hint) {
		messageText.setText(message);
		messageText.setVisibility(View.VISIBLE);
		if(hint!=null){
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(hint);
		}else{
			hintText.setVisibility(View.GONE);
		}
	}
	/**
	 * With the cancel button GONE, the weighted confirm button takes the full row width. Nothing
	 * in this class makes the cancel button visible again.
	 */
	public void showOkOnly(String message) {
		showMessage(message,null);
		negativeButton.setVisibility(View.GONE);
	}
	
	 /**
     * description:dpToPx
     * @param dp
     * @return
     */
	private int dpToPx(int dp) {
		// Truncates instead of rounding, so 42 dp at density 1.5 gives exactly 63 px, but 15 dp at
		// density 1.33 gives 19.95, which becomes 19.
		return (int) (dp * getDensity());
	}
	
	  /**
     * description:getDensity
     * @return
     */
	private float getDensity(){
		return getContext().getResources().getDisplayMetrics().density;
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than the confirm button counts as cancel; only the two buttons register
		// this listener. Dismissing before the callback lets the callback open another dialog
		// without this one still on top.
		if(v==positiveButton){
			dismiss();
			if(callback!=null)callback.onConfirm();
		}else{
			dismiss();
			if(callback!=null)callback.onCancel();
		}
	}
}
