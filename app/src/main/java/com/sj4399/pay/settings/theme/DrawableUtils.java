/*
 * Builds drawables for the settings widgets: a bitmap looked up by resource name, white and
 * near-white colour fills, and a state list that swaps a view's background when it is pressed,
 * focused or selected.
 */
package com.sj4399.pay.settings.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.internal.ResourceUtils;

public class DrawableUtils {

	/**
	 * 根据name读取图片资源
	 */
	public static Bitmap loadBitmap(String name) {
		// ResourceUtils turns the name into an id, which is decoded against the resources of the
		// SDK context.
		return  BitmapFactory.decodeResource(YjPaymentApi.getContext().getResources(), ResourceUtils.getResourceId(name));
	}
	

	public static void setButtonBackground(View view, Drawable drawableNormal, Drawable drawablePressed, Drawable drawableDisabled) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] {
				android.R.attr.state_pressed,
				android.R.attr.state_enabled }, drawablePressed);
		bg.addState(new int[] {
				android.R.attr.state_enabled,
				android.R.attr.state_focused }, drawablePressed);
		bg.addState(new int[] {
				android.R.attr.state_selected }, drawableDisabled);
		// StateListDrawable uses the first state set that matches, so this empty set must stay
		// last as the fallback for every other state.
		bg.addState(new int[] {}, drawableNormal);
		view.setBackgroundDrawable(bg);
	}
	
	public static ColorDrawable createPressedDrawable(){
		return new ColorDrawable(0xFFF9F9F9);
		
	}
	
	public static ColorDrawable createNormalDrawable(){
		return  new ColorDrawable(Color.WHITE);
	}
}
