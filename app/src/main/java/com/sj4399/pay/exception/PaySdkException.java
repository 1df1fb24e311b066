package com.sj4399.pay.exception;

/** A setting the SDK cannot run without is missing, such as the app key in the manifest. */
public class PaySdkException extends RuntimeException {
    public PaySdkException(String message) {
        super(message);
    }
}
