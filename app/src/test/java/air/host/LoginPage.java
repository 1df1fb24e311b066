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
import java.util.ArrayList;
import java.util.List;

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
        WebView webView = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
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
        views(dialog.getWindow().getDecorView(), ImageView.class).get(0).performClick();
    }

    /** Every view of the type in the tree, depth first. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
