package air.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example (README): plays the AIR runtime under Robolectric, as a game calls the extensions.
 * Arguments come from -Dexample.args: appKey channelId module item.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args", "demo-key demo-channel shop sword").trim().split("\\s+");
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AirHost umeng = new AirHost(activity);
        umeng.load("com.umeng.android.ane.UmengExtension");
        print("Umeng init", umeng.call("init", args[0], args[1]));
        print("Umeng resume", umeng.call("resume"));
        print("Umeng staticstics", umeng.call("staticstics", args[2], args[3]));
        print("Umeng pause", umeng.call("pause"));
    }

    private static void print(String what, Object value) {
        System.out.println("[example] " + what + " -> " + value);
    }
}
