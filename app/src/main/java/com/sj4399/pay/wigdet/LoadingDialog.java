/*
 * A small dialog with a spinner on the left and a white message to its right, on a translucent
 * dark rounded background, sized 220 by 60 density-independent pixels and centred. The message
 * must be set with setMessage before the dialog is first created, because onCreate copies it into
 * the TextView once; later calls leave the shown text unchanged.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj4399.pay.internal.SdkUtils;

public class LoadingDialog extends Dialog {

    private CharSequence message;
    private RelativeLayout rootLayout;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
    }

    private void buildLayout() {
        // Android requires window features to be requested before setContentView, which is called
        // at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RelativeLayout(getContext());
        // The corner radius is 5 dp turned into pixels, for example 10 at density 2, while the
        // bitmap itself is 220 by 60 pixels.
        Bitmap bgBitmap = createRoundedBackground(220, 60, (int) (5 * SdkUtils.getDensity(getContext())));
        rootLayout.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (30 * SdkUtils.getDensity(getContext()));
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(size, size);
        // These margins are raw pixels, not scaled by density.
        progressBarParams.leftMargin = 20;
        progressBarParams.rightMargin = 20;
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ProgressBar progressBar = new ProgressBar(getContext());
        // Id 1 is what the message's RIGHT_OF rule refers to; the two must match or the text is no
        // longer placed beside the spinner.
        progressBar.setId(1);
        progressBar.setLayoutParams(progressBarParams);
        rootLayout.addView(progressBar);
        TextView msgText = new TextView(getContext());
        msgText.setText(message);
        msgText.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        msgParams.addRule(RelativeLayout.RIGHT_OF, 1);
        msgText.setLayoutParams(msgParams);
        msgText.setTextColor(Color.BLACK);
        msgText.setGravity(Gravity.CENTER);
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // The later calls win: the text ends up white and centred.
        msgText.setTextColor(Color.WHITE);
        rootLayout.addView(msgText);
        setContentView(rootLayout);
        // This comes after setContentView so the window attributes apply to the created window.
        applyWindowSize(getContext(), 220, 60);
    }

    /**
     * Draws an opaque rounded rectangle (its red colour only serves as the shape's alpha), then
     * draws the translucent black fill in a layer whose SRC_IN paint, applied on restore, keeps
     * the fill only where the rectangle is. The result is a translucent dark rounded shape with
     * transparent corners.
     */
    Bitmap createRoundedBackground(int width, int height, float radius) {
        Drawable bgDrawable = new ColorDrawable(0x55000000);
        Bitmap siluetteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(siluetteBitmap);
        RectF rect = new RectF(0, 0, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        bitmapCanvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bgDrawable.setBounds(0, 0, width, height);
        int saveFlags = Canvas.ALL_SAVE_FLAG;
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
        // A transparent window background leaves only the rounded bitmap visible, with no default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        float density = SdkUtils.getDensity(context);
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.33, 220 gives
        // 292.6, which becomes 293 rather than 292.
        params.width = (int) (width * density + 0.5f);
        params.height = (int) (height * density + 0.5f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
