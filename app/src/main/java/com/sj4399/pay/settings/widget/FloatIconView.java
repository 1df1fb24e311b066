/*
 * Shows a draggable floating icon in its own system overlay window, with a popup menu
 * (FloatItemView) in a second overlay window beside it. show attaches the icon at the position
 * saved in SettingsPrefs, and hide removes both windows. onTouch drives the rest. A movement under
 * 20 px counts as a tap, which opens the menu. A larger movement drags the icon and closes the
 * menu. On release, a drag or an open menu closes the menu and pulls the icon back inside the
 * screen. The position is saved after every release. The static itemShowing flag is shared with
 * FloatItemView, which clears it when a menu item is tapped.
 */
package com.sj4399.pay.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.settings.FloatEventListener;
import com.sj4399.pay.settings.theme.DrawableUtils;
import com.sj4399.pay.settings.theme.SettingsPrefs;

public class FloatIconView  extends LinearLayout implements View.OnTouchListener  {
	private ImageView iconView;
	private WindowManager windowManager;
	private FloatItemView itemView;
	private WindowManager.LayoutParams layoutParams;

	private FloatEventListener listener;
	/**
	 * Starts at 40 and is replaced on every touch by the top of the visible display frame. It is
	 * used to turn raw screen y into window y and to keep a saved y below the status bar.
	 */
	private int statusBarHeight=40;
	/**
	 * Height of both overlay windows. At 60 dp it is taller than the 42 dp icon, which
	 * CENTER_VERTICAL keeps in the middle.
	 */
	private static int iconSize;

	private int lastRawX;
	private int lastRawY;
	
	private boolean moved=false;
	private boolean attached=false;
	
	/**
	 * Static so FloatItemView can clear it after a menu item is clicked; true while the menu
	 * window is meant to be open.
	 */
	protected static boolean itemShowing=false;
	/**
	 * The touch point inside the icon at ACTION_DOWN, subtracted while dragging so the icon stays
	 * under the same spot of the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	private int rawX;
	private int rawY;
	
	private BitmapDrawable normalIcon;
	private BitmapDrawable pressedIcon;

	public FloatIconView(final Context context,FloatEventListener listener) {
		super(context);
		this.listener=listener;
		// "window" is the value of Context.WINDOW_SERVICE.
		this.windowManager = (WindowManager) context.getSystemService("window");
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		//浮动图标
		iconView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int)(42*SdkUtils.getDensity(context)), 
				(int)(42*SdkUtils.getDensity(context)));
		iconView.setLayoutParams(lp);
		
		Bitmap bitmap1 = DrawableUtils.loadBitmap("yj_logo_normal");
		normalIcon = new BitmapDrawable(getResources(), bitmap1);
		
		Bitmap bitmap2 = DrawableUtils.loadBitmap("yj_logo_pressed");
		pressedIcon = new BitmapDrawable(getResources(), bitmap2);
		//设置背景
		iconView.setBackgroundDrawable(normalIcon);
		iconView.setClickable(true);
		iconView.setFocusable(true);
		iconView.setOnTouchListener(this);
		
		this.addView(iconView);

		iconSize=(int)(60 * SdkUtils.getDensity(context));
		// The menu window is added at once but left invisible, so it is already measured and
		// attached when the first tap reads its width. addItemToWindow also sets the pressed icon
		// here, which show resets to normal.
		itemView=new FloatItemView(context,listener);
		itemView.setVisibility(View.INVISIBLE);
		addItemToWindow(itemView, 0, 100);
		itemShowing=false;
	}
	
	/**
	 * Adds the floating icon to the window at its saved position.
	 */
	public void show() {
		iconView.setBackgroundDrawable(normalIcon);		
		layoutParams=new WindowManager.LayoutParams();

		layoutParams.type=WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format=PixelFormat.RGBA_8888;
		layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
		layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height=iconSize;

		//获取上次保存的位置
		int x=getSavedX()==null?0:Integer.valueOf(getSavedX());
		layoutParams.x = x;
		int height=windowManager.getDefaultDisplay().getHeight();
		layoutParams.y = getSavedY()==null ? height/2
				: (Integer.valueOf(getSavedY()) < statusBarHeight ? statusBarHeight : Integer.valueOf(getSavedY()));

		windowManager.addView(this, layoutParams);
		attached=true;
		// Reapplies the translucent state stored when the icon was last left translucent.
		if(SettingsPrefs.getBoolean(getContext(), SettingsPrefs.KEY_ICON_ALPHA)){
			setTranslucent();
		}
	}

	/**
	 * 添加Icon
	 * @param view 浮动图标or浮动按钮
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	private void addItemToWindow(View view, int x, int y) {
		// A view that is already attached is first made visible and removed, so it can be added
		// again with new coordinates.
		if(view.getParent()!= null){
			view.setVisibility(View.VISIBLE);
			windowManager.removeViewImmediate(view);
		} 
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams=new WindowManager.LayoutParams();
		wmParams.type=WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format=PixelFormat.RGBA_8888;
		wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity=Gravity.LEFT|Gravity.TOP;
		wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height=iconSize;
		wmParams.x = x;
		wmParams.y = y;
		windowManager.addView(view, wmParams);
		windowManager.updateViewLayout(view, wmParams);
		// The icon keeps its pressed image while the menu is open; hideItems swaps it back.
		if(iconView!=null)iconView.setBackgroundDrawable(pressedIcon);	
		
	}
	
	/**
	 * description:悬浮 view 移除
	 */
	public void hide(){
		// Clears both flags before removing the windows; each window is removed only if it is
		// currently attached.
		attached=false;
		itemShowing=false;
		if (itemView.getParent() != null) {
			windowManager.removeViewImmediate(itemView);
		}
		if(this.getParent()!=null)windowManager.removeView(this);
	}
	
	/**
	 *描述：收起菜单，恢复图标状态并通知监听器
	 */
	protected void hideItems(){
		// Callers clear itemShowing before calling this. The listener then receives event -100001
		// after the icon is made opaque again.
		if (itemView.getParent() != null) {
			windowManager.removeView(itemView);
		}
		if(iconView!=null)iconView.setBackgroundDrawable(normalIcon);
		setOpaque();
		if(listener!=null)listener.onEvent(-100001);
	}

	
	private void updatePosition(){
		// The window's top-left corner is the finger's raw position minus the offset inside the
		// icon. For example, raw (300, 515) after the status bar is subtracted, with a touch at
		// (20, 25) in the icon, gives window position (280, 490).
		layoutParams.x=rawX-touchOffsetX;
		layoutParams.y=rawY-touchOffsetY;
		if(this.getParent()!= null)windowManager.updateViewLayout(this,layoutParams);
	}
	
	/**
	 * 描述： 浮动图标半透明   
	 */
	public void setTranslucent(){
		// Acts only when the menu is closed and the icon is on screen. A zero-length animation
		// with fillAfter sets alpha 0.6 immediately and keeps it, and the stored flag lets show
		// reapply it.
		if(!itemShowing && iconView != null && iconView .isShown()) {
		    AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0.6f);
		    alphaAnimation.setDuration(0);
		    alphaAnimation.setFillAfter(true);
		    iconView.startAnimation(alphaAnimation);
		    SettingsPrefs.putBoolean(getContext(), SettingsPrefs.KEY_ICON_ALPHA, true);
		}
	}
	
	/**
	 * 描述： 浮动图标不透明
	 */
	public void setOpaque(){
		// Stores the opaque state first, then replaces the translucent alpha animation; this is
		// called on every touch down and up and whenever the menu closes.
		SettingsPrefs.putBoolean(getContext(), SettingsPrefs.KEY_ICON_ALPHA, false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 10f);
	    alphaAnimation.setDuration(0);
	    alphaAnimation.setFillAfter(true);
	    iconView.startAnimation(alphaAnimation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The status bar height is measured again on every event, so orientation or layout changes
		// are picked up.
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		logTouch("preX=" + lastRawX + ",preY=" + lastRawY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setOpaque();
			moved=false;
			touchOffsetX = (int) event.getX();
			touchOffsetY = (int)  event.getY();
			lastRawX = (int) event.getRawX();
			// Raw y has the status bar height subtracted so it is in the same coordinates as the
			// window's y.
			lastRawY = (int) (event.getRawY() - statusBarHeight);
			rawX = (int) event.getRawX();
			rawY = (int) (event.getRawY() - statusBarHeight);
			break;
		case MotionEvent.ACTION_MOVE:
			rawX = (int) event.getRawX();
			rawY = (int) (event.getRawY() - statusBarHeight);
			// The distance is measured from the down position, which is not updated during the
			// move. Down at (100, 200) then a move to (115, 210) is ignored and can still end as a
			// tap. A move to (125, 200) starts a drag.
			if( Math.abs(rawX - lastRawX)<20 && Math.abs(rawY-lastRawY)<20){
				break;
			}
			if(itemShowing){
				itemShowing = false;
				hideItems();
			}
			updatePosition();
			moved=true;
			break;
		case MotionEvent.ACTION_UP:
			setOpaque();
			final int iconMeasuredWidth = iconView.getMeasuredWidth();
			final int itemMeasuredWidth = itemView.getMeasuredWidth();
			int width=windowManager.getDefaultDisplay().getWidth();
			// A release after a drag, or a tap while the menu is open, closes the menu and pulls x
			// into range. For example, with width 1080 and icon width 63, x = 1040 becomes 1017
			// and a negative x becomes 0.
			if(itemShowing || moved){
				itemShowing = false;
				moved = false;
				hideItems();
				logLayout("移动了=" + itemShowing);
				if (layoutParams.x <= 0) {
					layoutParams.x = 0;
				} else if (layoutParams.x > width) {
					layoutParams.x =width;
				} else if (layoutParams.x + iconMeasuredWidth > width) {
					layoutParams.x = width - iconMeasuredWidth;
				}
				savePosition(layoutParams.x, layoutParams.y);
				break;
			}
			
			// Opens the menu on the right if the space from the icon's x to the screen edge
			// exceeds icon plus menu width. Otherwise it opens on the left. Example: width 1080,
			// icon 63, menu 500. At x = 0 the distance 1080 > 563, so the menu goes at x 63. At x
			// = 700 the distance 380 is too small, so the menu goes at 700 - 500 = 200. If x - 500
			// were negative, the icon would be moved to x = 500 and the menu to 0.
			if(layoutParams != null){//右边空间足够时菜单显示在图标右侧，否则显示在左侧
				itemShowing = true;
				logLayout("iconMeasuredWidth=" + iconMeasuredWidth);
				logLayout("itemMeasuredWidth=" + itemMeasuredWidth);
				int iconX = layoutParams.x;
				int iconY = layoutParams.y;
				int distance=width -iconX ;
				int neededWidth=iconMeasuredWidth+itemMeasuredWidth;
				logLayout("distance="+distance);
				logLayout("neededWidth="+neededWidth);
				if(distance > neededWidth){
					itemView.useRightBackground();
					addItemToWindow(itemView, iconX+iconMeasuredWidth, iconY);
				}else{
					itemView.useLeftBackground();
					int itemX = 0;
					logLayout("itemX=" + itemX);
					itemX = layoutParams.x - itemMeasuredWidth;
					if(itemX < 0){
						layoutParams.x = itemMeasuredWidth;
						windowManager.updateViewLayout(this,layoutParams);
					}
					else if(layoutParams.x+iconMeasuredWidth > width){
						layoutParams.x = width - iconMeasuredWidth;
						windowManager.updateViewLayout(this,layoutParams);	
					}
					logLayout("mWmParams.x=" + layoutParams.x + ",itemMeasuredWidth=" + itemMeasuredWidth);
					itemX=layoutParams.x - itemMeasuredWidth;
					logLayout("itemX=" + itemX + ",mWmParams.x2=" + layoutParams.x);
					addItemToWindow(itemView, itemX, layoutParams.y);
				}
				
				// The menu was created invisible in the constructor; this makes it visible on its
				// first opening.
				if(!itemView.isShown()){
					itemView.setVisibility(View.VISIBLE);
				}
			}
			// The position is saved after a tap too, including any shift made to fit the menu on
			// the left.
			savePosition(layoutParams.x, layoutParams.y);
			logLayout( "isShowItem2=" + itemShowing);
			break;
		}
		return false;
	}

	private void logLayout(String string) {
	}
	
	private void logTouch(String string) {
	}
    
	/**
	 * save icon position
	 */
	private void savePosition(int x,int y){
		SettingsPrefs.putString(getContext(), SettingsPrefs.KEY_POS_X, String.valueOf(x));
		SettingsPrefs.putString(getContext(), SettingsPrefs.KEY_POS_Y, String.valueOf(y));
		
	}
	
	private String getSavedX(){
		return SettingsPrefs.getString(getContext(),SettingsPrefs.KEY_POS_X);
	}
	private String getSavedY(){
		return SettingsPrefs.getString(getContext(),SettingsPrefs.KEY_POS_Y);
	}
	

}
