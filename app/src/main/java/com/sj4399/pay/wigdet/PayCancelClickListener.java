package com.sj4399.pay.wigdet;

import android.view.View;

/** The pay dialog's close button: ends the pay, reporting its result if the page set one, else a cancel. */
class PayCancelClickListener implements View.OnClickListener {
    final PayDialog dialog;

    PayCancelClickListener(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancelTimeout();
        dialog.finishPay();
    }
}
