/*
 * Shows a centered modal dialog with a title, a message text and a close button that dismisses it.
 * The caller supplies the layout by id, and it must contain int_title, instruction and ins_close,
 * otherwise wiring the close button or the setters fails on a null view.
 */
package cn.m4399.recharge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

public class InstructionDialog extends Dialog {

    TextView titleView;
    TextView instructionView;
    Button closeButton;

    public InstructionDialog(Context context, int layoutId, int style) {
        super(context, style);
        setContentView(layoutId);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(FtnnRes.RId("int_title"));
        instructionView = (TextView) findViewById(FtnnRes.RId("instruction"));
        closeButton = (Button) findViewById(FtnnRes.RId("ins_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Overloads Dialog.setTitle for String arguments, so the text goes into the layout's title
     * view instead of the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        instructionView.setText(message);
    }
}
