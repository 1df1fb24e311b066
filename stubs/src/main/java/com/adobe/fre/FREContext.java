// Stand-in for the Adobe AIR runtime's FREContext: the members this program calls, plus how a host attaches.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /** What the AIR runtime (here: the example or a test) does for a context. */
    public interface Host {
        Activity getActivity();

        void onStatusEvent(FREContext context, String code, String level);
    }

    private Host host;

    public void setHost(Host host) {
        this.host = host;
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        host.onStatusEvent(this, code, level);
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
