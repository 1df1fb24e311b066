package com.sj4399.pay.internal;

import android.content.Context;

import com.sj4399.pay.YjPaymentApi;

/** Finds the SDK's drawables by name in the app's package, through the context init was given. */
public class ResourceUtils {
    public static int getResourceId(String name) {
        Context context = YjPaymentApi.getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The same lookup, for the nine-patch backgrounds. */
    public static int loadResource(String name) {
        return getResourceId(name);
    }
}
