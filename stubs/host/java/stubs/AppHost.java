/*
 * Stand-in for the Android host. Robolectric runs the app's code but only records what the app asks
 * Android to start; this class does the host's part and no more: it starts the manifest's launcher
 * activity, creates each Service and Activity that the app starts (with its intent), hands activity
 * results back to the caller, and lets the main looper and the app's own threads run.
 * Used by the tests and by the start (Start).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/** The app's activities, oldest first; the last is on top. */
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Intents the app sent out of itself (share, mail, browser, system settings...). */
	public final List<Intent> leftApp = new ArrayList<>();
	/** Called with each screen when it opens (the start prints it). */
	public Consumer<Activity> onScreen = a -> {};
	private final Map<Activity, Activity> callers = new LinkedHashMap<>();
	private final Map<Activity, Integer> requestCodes = new LinkedHashMap<>();
	private final ShadowApplication instrumentation = shadowOf(app);
	private final Map<String, Integer> lastStartIds = new LinkedHashMap<>();
	private int startId;

	/** Starts the manifest's launcher activity, as the home screen does. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** Runs the app for about this many milliseconds of real time, the main looper's clock following. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis, last = System.currentTimeMillis();
		do {
			pump();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
		} while (System.currentTimeMillis() < end);
		pump();
	}

	/** Does what Android would do with what the app has asked for since the last call. */
	public void pump() {
		boolean more = true;
		while (more) {
			more = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent i;
			while ((i = instrumentation.getNextStartedService()) != null) {
				ComponentName name = resolveService(i);
				if (name == null) continue;
				ServiceController<? extends Service> c = services.get(name.getClassName());
				if (c == null) {
					c = Robolectric.buildService(serviceClass(name), i).create();
					services.put(name.getClassName(), c);
				}
				// Every start gets flags 0 and an id from one counter shared by all services;
				// Android keeps start ids per service.
				c.withIntent(i).startCommand(0, ++startId);
				lastStartIds.put(name.getClassName(), startId);
				more = true;
			}
			for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
				ShadowService service = shadowOf(e.getValue().get());
				if (service.isStoppedBySelf() || service.getStopSelfId() == lastStartIds.get(e.getKey())) {
					services.remove(e.getKey()).destroy();
				}
			}
			while ((i = instrumentation.getNextStoppedService()) != null) {
				ComponentName name = resolveService(i);
				ServiceController<? extends Service> c = name == null ? null : services.remove(name.getClassName());
				if (c != null) c.destroy();
			}
			// Robolectric hands out the newest first: start them in the order the app asked.
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			ShadowActivity.IntentForResult r;
			while ((r = instrumentation.getNextStartedActivityForResult()) != null) started.add(0, r);
			for (ShadowActivity.IntentForResult each : started) {
				start(each.intent, top(), each.requestCode);
				more = true;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
				if (c.get().isFinishing()) {
					finish(c);
					more = true;
				}
			}
		}
	}

	private Activity start(Intent intent, Activity caller, int requestCode) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// An intent that resolves to no activity, or to another package, is only recorded here;
		// Android would open the other app, or throw ActivityNotFoundException when nothing
		// resolves.
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			leftApp.add(intent);
			return null;
		}
		if (caller != null) {
			ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
			below.pause().stop();
			// Of the launch flags only FLAG_ACTIVITY_NO_HISTORY is honoured. Launch modes and
			// flags such as FLAG_ACTIVITY_CLEAR_TOP, which Android applies, have no effect, and
			// each start pushes a new instance.
			if ((below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) below.get().finish();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(info.activityInfo.name), intent);
		activities.add(c);
		c.setup();
		callers.put(c.get(), caller);
		requestCodes.put(c.get(), requestCode);
		onScreen.accept(c.get());
		return c.get();
	}

	private void finish(ActivityController<? extends Activity> c) {
		Activity a = c.get();
		boolean wasTop = a == top();
		activities.remove(c);
		int resultCode = shadowOf(a).getResultCode();
		Intent result = shadowOf(a).getResultIntent();
		c.pause().stop().destroy();
		Activity caller = callers.remove(a);
		int requestCode = requestCodes.remove(a);
		if (caller != null && requestCode >= 0 && !caller.isFinishing()) {
			shadowOf(caller).callOnActivityResult(requestCode, resultCode, result);
		}
		if (wasTop && !activities.isEmpty() && !top().isFinishing()) {
			activities.get(activities.size() - 1).restart().start().resume();
			onScreen.accept(top());
		}
	}

	private ComponentName resolveService(Intent i) {
		if (i.getComponent() != null) return i.getComponent();
		ResolveInfo info = app.getPackageManager().resolveService(i, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(ComponentName name) {
		try {
			return (Class<? extends Service>) Class.forName(name.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
