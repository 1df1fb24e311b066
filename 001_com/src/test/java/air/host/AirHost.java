package air.host;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

/** Plays the AIR runtime: loads an extension, makes its context on the activity and calls its functions. */
public class AirHost implements FREContext.Host {
    private final Activity activity;
    public final List<String[]> events = new ArrayList<String[]>();
    private FREContext context;

    public AirHost(Activity activity) {
        this.activity = activity;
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

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onStatusEvent(FREContext source, String code, String level) {
        events.add(new String[] {code, level});
    }
}
