package com.sj4399.pay.wigdet;

/** The pay page's JavaScript object local_obj. The page's calls are charge's own work; none is written yet. */
class PayJsBridge {
    final PayDialog dialog;

    PayJsBridge(PayDialog dialog) {
        this.dialog = dialog;
    }
}
