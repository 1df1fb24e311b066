package air.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays the AIR runtime: loads an extension, makes its context on the activity and calls its functions. */
public class AirHost implements FREContext.Host {
    private final Activity activity;
    public final List<String[]> events = new ArrayList<String[]>();
    private FREContext context;

    public AirHost(Activity activity) {
        this.activity = activity;
    }

    /** The game's activity, started and reported as the task in front (the floating icon polls for it). */
    public static Activity gameInFront() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return game;
    }

    public FREContext load(String extensionClass) throws Exception {
        FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext("");
        context.setHost(this);
        return context;
    }

    /** Calls a function as ActionScript does; string arguments that are whole numbers go as ints. */
    public FREObject call(String function, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
                    : FREObject.newObject(String.valueOf(args[i]));
        }
        return context.getFunctions().get(function).call(context, objects);
    }

    /** Status event i (from 0), its code parsed as JSON, once dispatched; background work and the main looper run meanwhile. */
    public JSONObject event(int i) throws Exception {
        Background.runUntil(() -> events.size() > i);
        return new JSONObject(events.get(i)[0]);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onStatusEvent(FREContext source, String code, String level) {
        events.add(new String[] {code, level});
    }
}
