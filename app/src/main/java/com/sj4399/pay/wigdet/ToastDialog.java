/*
 * Small untitled dialog that shows one line of white text on a rounded panel near the bottom of
 * the screen. buildLayout, run from onCreate, draws the panel bitmap, puts the text on it and
 * places the window. Neither touch nor the back key can cancel it, so the caller must dismiss it.
 */
package com.sj4399.pay.wigdet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj4399.pay.internal.SdkUtils;

public class ToastDialog extends Dialog {
	private CharSequence message;
	private RelativeLayout rootLayout;

	public ToastDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildLayout();
	}

	private void buildLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(getContext());
		// 220×50 is in raw pixels, not scaled by density like the padding below.
		Bitmap bgBitmap = createRoundedBackground(220, 50, 5);
		
		// At density 2 this gives 30 px left and right, 16 px top and bottom.
		int horizontalPadding = (int)(15 * SdkUtils.getDensity(getContext()));
		int verticalPadding = (int)(8 * SdkUtils.getDensity(getContext()));
		rootLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		
		rootLayout.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER);

		TextView msgText = new TextView(getContext());
		// message is read only here, so setMessage must come before the dialog is first shown;
		// later calls leave the text unchanged.
		msgText.setText(message);
		msgText.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		msgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		msgText.setLayoutParams(msgParams);
		msgText.setTextColor(Color.BLACK);
		msgText.setGravity(Gravity.CENTER);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		msgText.setTextColor(Color.WHITE);
		rootLayout.addView(msgText);
		setContentView(rootLayout);
		applyWindowSize(getContext(), 220, 50);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * Fills a width×height bitmap with the ColorDrawable's colour inside a rounded rectangle of
	 * the given radius; outside the corners stays transparent.
	 */
	Bitmap createRoundedBackground(int width, int height, float radius) {
		Drawable bgDrawable = new ColorDrawable(0x87000000);
		Bitmap siluetteBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(siluetteBitmap);
		RectF rect = new RectF(0, 0, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// The red shape is only a mask: its alpha marks where the fill may appear, and its colour
		// never shows.
		bitmapCanvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		bgDrawable.setBounds(0, 0, width, height);
		int saveFlags = Canvas.ALL_SAVE_FLAG;
		// On restore the layer is composited with SRC_IN, which keeps the fill only where the mask
		// has pixels.
		bitmapCanvas.saveLayer(rect, paint, saveFlags);
		bgDrawable.draw(bitmapCanvas);
		bitmapCanvas.restore();
		return siluetteBitmap;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	private void applyWindowSize(Context context, int width, int height) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		params.dimAmount = 0;
		float density = SdkUtils.getDensity(context);
		// The panel sits 90 dp above the bottom edge, for example 180 px at density 2.
		params.y =(int)( 90 * density);
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}
}
