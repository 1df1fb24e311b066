/*
 * Builds a non-cancelable, centered loading dialog with a message and a spinning image. create
 * builds a new dialog and stores it in a static field. setMessage, showDialog, hideDialog and the
 * focus handler all act on that field, so they affect the most recently created dialog whichever
 * object they are called on. The spin animation restarts on every window focus change.
 */
package cn.m4399.recharge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class MyProgressDialog extends Dialog {
    /**
     * Replaced by each create call; it holds the last dialog built.
     */
    private static MyProgressDialog instance = null;
    private Context mContext = null;
    
    private MyProgressDialog(Context context, int res) {
        super(context, res);
        mContext = context;
    }
    

    public static MyProgressDialog create(Context context, String message) {
        instance = new MyProgressDialog(context, FtnnRes.RStyle("MyProgressDialog"));
        // Must come before setMessage, which looks up the message view inside this content.
        instance.setContentView(FtnnRes.RLayout("m4399_dialog_progress"));
        instance.setMessage(message);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        instance.setCanceledOnTouchOutside(false);
        instance.setCancelable(false);
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance != null) {
            ImageView spinnerImageView = (ImageView)instance.findViewById(FtnnRes.RId("prg_iv"));
            spinnerImageView.startAnimation(AnimationUtils.loadAnimation(mContext, FtnnRes.R("m4399_rec_loading_anim", "anim")));
        }
    }

    public MyProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView)instance.findViewById(FtnnRes.RId("prg_message"));
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return instance;
    }
    
    public void showDialog() {
        // The isShowing checks make repeated calls harmless: showing a visible dialog or hiding a
        // hidden one does nothing.
        if (instance != null && !instance.isShowing()) {
            instance.show();
        }
    }

    public void hideDialog() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }
}
