/*
 * Drives two extensions in turn through one game activity: the Umeng one is initialised, resumed,
 * given a statistic and paused; then the pay one opens the login, charges, and logs out. Each
 * call's return value and each awaited status event is printed after an "[example]" prefix.
 */
package air.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example (README): plays the AIR runtime under Robolectric, as a game calls the extensions, and
 * the login page where the WebView would. Arguments come from -Dexample.args: appKey channelId
 * module item userName amount.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test
    public void run() throws Exception {
        // The defaults apply when the property is absent; runs of whitespace split the fields, and
        // fewer than six fields fail at the first index that is missing.
        String[] args = System.getProperty("example.args", "demo-key demo-channel shop sword alice 30").trim().split("\\s+");
        // Sends Android Log output to the console alongside the example's lines.
        ShadowLog.stream = System.out;
        // The activity is reported as the front task, so the floating icon's foreground check sees
        // the game.
        Activity activity = AirHost.gameInFront();

        AirHost umeng = new AirHost(activity);
        umeng.load("com.umeng.android.ane.UmengExtension");
        print("Umeng init", umeng.call("init", args[0], args[1]));
        print("Umeng resume", umeng.call("resume"));
        print("Umeng staticstics", umeng.call("staticstics", args[2], args[3]));
        print("Umeng pause", umeng.call("pause"));

        // LoginPage.server() is called before the pay extension loads and opens any of its pages.
        LoginPage.server();
        AirHost pay = new AirHost(activity);
        pay.load("com.sj4399.pay.ane.YJPaymentApiExtension");
        print("YJPaymentApi init", pay.call("init"));
        print("YJPaymentApi openLogin", pay.call("openLogin"));
        print("login page signs in " + args[4] + ", redirect", LoginPage.signIn(LoginPage.dialog(), args[4]));
        // Waits for status event 0, the one that follows the login page's sign-in.
        print("YJPaymentApi event", pay.event(0));
        print("YJPaymentApi getUser", pay.call("getUser"));
        // The amount is parsed into an Integer so that AirHost.call passes it as an int.
        print("YJPaymentApi charge", pay.call("charge", Integer.parseInt(args[5]), 1, "example1"));
        // The charge opens the pay dialog asynchronously, so the example waits until it is shown.
        Background.runUntil(() -> GamePayPage.dialog() != null);
        String page = GamePayPage.load(GamePayPage.dialog());
        print("pay page", page);
        GamePayPage.finish(GamePayPage.dialog(), page);
        LoginPage.close(GamePayPage.dialog());
        // Event 1 follows the charge's pay page; event 2 follows destoryLogin.
        print("YJPaymentApi event", pay.event(1));
        print("YJPaymentApi destoryLogin", pay.call("destoryLogin"));
        print("YJPaymentApi event", pay.event(2));
        print("YJPaymentApi destory", pay.call("destory"));
    }

    private static void print(String what, Object value) {
        System.out.println("[example] " + what + " -> " + value);
    }
}
