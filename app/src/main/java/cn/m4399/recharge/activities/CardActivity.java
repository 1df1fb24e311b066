/*
 * Base for card payment screens. On confirm it reads the serial and password fields, has
 * CardPayment check them, stores them in the order's extra1 and extra2, and pays through the
 * channel handler. It also wires and styles an instruction link that opens a dialog built from the
 * channel page's title and intro resources. Views are looked up by id, so these methods find
 * nothing before a layout is set.
 */
package cn.m4399.recharge.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.pay.CardPayment;
import cn.m4399.recharge.widgets.InstructionDialog;

public abstract class CardActivity extends BaseActivity {
    protected EditText serialInput;
    protected EditText passwdInput;
    protected InstructionDialog instructionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 确定充值按钮事件
    @Override
    public void onGotoPayButtonClicked(View v) {
        order.setSubject(subject); //确认支付后subject有变
        serialInput = (EditText) findViewById(RId("serial"));
		passwdInput = (EditText) findViewById(RId("passwd"));
		String num = serialInput.getText().toString();
		String passwd = passwdInput.getText().toString();
		
    	// Nothing is stored in the order or sent unless checkCardFields accepts both values.
    	if (CardPayment.checkCardFields(this, num, passwd)) {
    		order.setExtra1(num);
			order.setExtra2(passwd);
	        payChannel.createHandler(this);
	        payChannel.handler.pay(order);
    	}
    }
    
    public void bindInstruction() {
    	TextView instructionText = (TextView)findViewById(RId("sdk_instruction"));
		// A layout with no instruction text gets no listener, and no error occurs.
		if (instructionText != null) {
			View.OnClickListener oc = new View.OnClickListener(){
				public void onClick(View v) {
					onInstructionTextClicked(v);
				}
			};
			
			instructionText.setOnClickListener(oc);
		}
    }

    public void onInstructionTextClicked(View v) {
        showInstructionDialog();
    }

    protected void showInstructionDialog() {
        String channel_type = getString(payChannel.page.titleRes);
        String channel_instruction = getString(payChannel.page.introRes);
        // Each click builds a new dialog and overwrites the field that held the previous one.
        instructionDialog = new InstructionDialog(this, RLayout("m4399_rec_dialog_instruction"), RStyle("MyDialog"));
        instructionDialog.setTitle(channel_type);
        instructionDialog.setMessage(channel_instruction);
        
        instructionDialog.show();
    }


    protected void underlineInstruction() {
        TextView instructionText = (TextView) findViewById(RId("sdk_instruction"));
        if (instructionText != null) {
            // setFlags replaces the whole flag set, so after this call the text paint has only the
            // underline flag.
            instructionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            int linkRes = payChannel.page.linkRes;
            // A linkRes of 0 means no resource, so the text from the layout stays.
            if (linkRes != 0)
                instructionText.setText(linkRes);
        }
    }
}
