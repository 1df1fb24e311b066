/*
 * Dismisses the dialog on a close-button tap, then reports -300005 to its listener.
 */
package com.sj4399.pay.settings.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final BaseDialog dialog;
	
	CloseClickListener(BaseDialog dialog){
		this.dialog = dialog;
				
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		dialog.listener.onResult(-300005);
	}
}
