/*
 * Builds the horizontal popup menu shown beside the floating icon. It holds three tappable tiles,
 * each an icon above a small label, inside a container with a nine-patch background. FloatIconView
 * swaps that background between a left and a right variant before showing the menu on the matching
 * side. A tile tap sends the listener -200002 for personView, -200001 for bbsView or -200003 for
 * hiddenView, and clears FloatIconView.itemShowing. The menu window itself is not removed by this
 * class.
 */
package com.sj4399.pay.settings.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj4399.pay.internal.ResourceUtils;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.settings.FloatEventListener;
import com.sj4399.pay.settings.theme.DrawableUtils;
import com.sj4399.pay.settings.theme.NinePatchUtils;

public class FloatItemView extends LinearLayout implements View.OnClickListener {
	private LinearLayout menuLayout;
	private LinearLayout bbsView;
	private LinearLayout personView;
	private LinearLayout hiddenView;
	private FloatEventListener listener;
	
	private NinePatchDrawable leftBackground;
	private NinePatchDrawable rightBackground;

	public FloatItemView(Context context,FloatEventListener listener) {
		super(context);
		this.listener=listener;
		this.init();
	}
	
	/**
	 * Called by FloatIconView just before the menu window is added, to match the side it opens on.
	 */
	public void useRightBackground(){
		menuLayout.setBackgroundDrawable(rightBackground);
	}
	public void useLeftBackground(){
		menuLayout.setBackgroundDrawable(leftBackground);
	}

	private void init() {
		menuLayout=new LinearLayout(getContext());
		float density=SdkUtils.getDensity(getContext());
		LayoutParams lp1=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.addView(menuLayout);
		
		
		leftBackground=NinePatchUtils.decodeNinePatch(getResources(), 
				ResourceUtils.loadResource("yj_float_left_bg"));
		rightBackground=NinePatchUtils.decodeNinePatch(getResources(), 
				ResourceUtils.loadResource("yj_float_right_bg"));
		// The right-side background is the default until FloatIconView chooses a side.
		menuLayout.setBackgroundDrawable(rightBackground);
		
		menuLayout.setLayoutParams(lp1);
		// The 8 dp left padding is set after the background, so it is the padding used inside the
		// menu.
		menuLayout.setPadding((int)(density*8), 0, 0, 0);
		
		//个人中心
		personView=createItem("个人中心", 
				DrawableUtils.loadBitmap("yj_person_normal"), 
				DrawableUtils.loadBitmap("yj_person_pressed"));
		// Each tile is the click target; its icon and label are not clickable and copy the tile's
		// pressed state, so one press highlights both.
		personView.setClickable(true);
		personView.setOnClickListener(this);
		menuLayout.addView(personView);
		
		//论坛
		bbsView=createItem("论坛", 
				DrawableUtils.loadBitmap("yj_bbs_normal"), 
				DrawableUtils.loadBitmap("yj_bbs_pressed"));
		bbsView.setClickable(true);
		bbsView.setOnClickListener(this);
		menuLayout.addView(bbsView);


		//隐藏
		hiddenView=createItem("隐藏图标", 
				DrawableUtils.loadBitmap("yj_hidden_normal"), 
				DrawableUtils.loadBitmap("yj_hidden_press"));
		hiddenView.setClickable(true);
		hiddenView.setOnClickListener(this);
		menuLayout.addView(hiddenView);
	}




	@Override
	public void onClick(View v) {
		// Only the three tiles register this listener; any other view is ignored. Clearing
		// itemShowing means the next tap on the floating icon opens the menu again, instead of
		// only closing it.
		if(v instanceof LinearLayout){
			LinearLayout btn=(LinearLayout)v;
			if(bbsView==btn){
				Log.i("FloatItemView", "click bbs ");
				if(listener!=null)listener.onEvent(-200001);
				FloatIconView.itemShowing=false;
			}
			else if(personView==btn){
				Log.i("FloatItemView", "click person ");
				if(listener!=null)listener.onEvent(-200002);
				FloatIconView.itemShowing=false;
			}
			else if(hiddenView==btn){
				Log.i("FloatItemView", "click hidden ");
				if(listener!=null)listener.onEvent(-200003);
				FloatIconView.itemShowing=false;
			}
		}
	}

	private LinearLayout createItem(String title,Bitmap normalBitmap,Bitmap pressedBitmap){
		float density=SdkUtils.getDensity(getContext());
		LinearLayout itemLayout=new LinearLayout(getContext());
		itemLayout.setGravity(Gravity.CENTER);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		
		// Each tile is 50 x 54 dp with 4 dp margins on each side, so 58 dp wide. Three tiles take
		// 174 dp, plus the 8 dp left padding; at density 2 that is 364 px of the width
		// FloatIconView measures.
		LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams((int)(density*50), (int)(density*54));
		lp1.leftMargin=(int)(density*4);
		lp1.rightMargin=(int)(density*4);
		lp1.gravity=Gravity.CENTER;
		itemLayout.setLayoutParams(lp1);
		
		ImageView editIcon=new ImageView(getContext());
		// The icon is a 27 dp square. LinearLayout keeps this size when it converts the params on
		// addView.
		FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams((int)(density*27), (int)(density*27));
		
		BitmapDrawable normalDrawable=new BitmapDrawable(getResources(), normalBitmap);
		BitmapDrawable pressedDrawable=new BitmapDrawable(getResources(), pressedBitmap);
		// The pressed bitmap is also given as the third state.
		DrawableUtils.setButtonBackground(editIcon, normalDrawable, pressedDrawable, pressedDrawable);
		
		editIcon.setLayoutParams(lp2);
		editIcon.setClickable(false);
		editIcon.setFocusable(false);
		editIcon.setDuplicateParentStateEnabled(true);
		itemLayout.addView(editIcon);

		TextView textview=new TextView(getContext());
		new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textview.setText(title);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setClickable(false);
		textview.setFocusable(false);
		textview.setDuplicateParentStateEnabled(true);
		// The label is white normally and orange when the tile is pressed or focused.
		applyTextColors(textview, 0xffffffff, 0xfff06b10, 0xfff06b10);
		itemLayout.addView(textview);

		return itemLayout;
	}
	
	/**
	 * description:设置文字的颜色
	 * @param tv
	 * @param normal
	 * @param press
	 * @param focus
	 */
	private void applyTextColors(TextView tv, int normal,int press,int focus) {
		// ColorStateList uses the first row that matches, so order matters. Pressed and enabled
		// gives the press colour; enabled and focused gives the focus colour; enabled alone gives
		// normal. The empty last row matches anything. Moving the enabled-only row above the
		// focused row would stop the focus colour from ever showing.
		int[] colors = new int[] { press,focus, normal,focus, normal};
		int[][] states = new int[5][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled	 };
		states[1] = new int[] { android.R.attr.state_enabled,android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] {};
		ColorStateList csl = new ColorStateList(states, colors);
		tv.setTextColor(csl);
	}


}
