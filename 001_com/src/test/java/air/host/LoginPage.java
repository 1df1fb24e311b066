package air.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sj4399.pay.wigdet.YjLoginDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.PlatformServer;

/**
 * Plays the login page where Robolectric's WebView loads nothing: fetches the URL the login dialog
 * asked for from the platform stand-in, as the page's form would send it with a user name, and hands
 * the page's redirect to the dialog's WebViewClient.
 */
public final class LoginPage {
    private static PlatformServer server;

    private LoginPage() {
    }

    /** The platform stand-in, started once. */
    public static PlatformServer server() throws Exception {
        if (server == null) {
            server = PlatformServer.start();
        }
        return server;
    }

    /** The login dialog on screen, or null. */
    public static Dialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof YjLoginDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Signs userName in on the page the dialog loaded; returns the redirect the page answered. */
    public static String signIn(Dialog dialog, String userName) throws Exception {
        server();
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        ShadowWebView page = shadowOf(webView);
        URL url = new URL(page.getLastLoadedUrl() + "&username=" + URLEncoder.encode(userName, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() != 302) {
            throw new AssertionError(url + " answered " + connection.getResponseCode());
        }
        String redirect = connection.getHeaderField("Location");
        page.getWebViewClient().onPageStarted(webView, redirect, null);
        return redirect;
    }

    /** Taps the dialog's close button. */
    public static void close(Dialog dialog) {
        find(dialog.getWindow().getDecorView(), ImageView.class).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
