package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.dorneza.all.model.HttpConfig;

import com.garsalix.edu.kindergartenv2.R;
import com.androidquery.util.AQUtility;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.AppMsgDB;
import com.garsalix.edu.kindergartenv2.data.BBSMessage;
import com.garsalix.edu.kindergartenv2.data.DBDAOImpl;
import com.garsalix.edu.kindergartenv2.data.DBHelper;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo_Notice;
import com.garsalix.edu.kindergartenv2.data.MUCMessage;
import com.garsalix.edu.kindergartenv2.data.TableConfig;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.PlayVoice;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the Android device and launcher under Robolectric: points the app at the stand-in
 * server through its own stored setting, answers "allow" to its permission requests, starts the
 * launcher activity, runs the main looper while the network answers, and starts each activity
 * and service the app asks for, as Android would.
 */
public class Host {

	/** Starts the stand-in server (once per JVM) and stores the app's server setting. */
	public static void prepare() throws Exception {
		freshProcess();
		StubServer.startOnce();
		Application app = RuntimeEnvironment.getApplication();
		HttpConfig cfg = new HttpConfig();
		cfg.setWebServerUrl(StubServer.baseUrl());
		cfg.setMsgServerUrl(StubServer.baseUrl() + "/msg/");
		LocalCookie.saveObject(cfg, "new_Config.dat");
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/**
	 * A returning user's start: past the first-run guide, the launcher opens the main screen and
	 * the account is typed into the login screen and sent as a user would. Returns MainTabsAct.
	 */
	public static Activity login(String phone, String pwd) throws Exception {
		prepare();
		LocalCookie.ClearLoginInfo();
		LocalCookie.setFirstStart();
		launch();
		Activity a = follow(10000);
		typeLogin(a, phone, pwd);
		return a;
	}

	public static void typeLogin(Activity a, String phone, String pwd) {
		((EditText) a.findViewById(R.id.id_user_account)).setText(phone);
		((EditText) a.findViewById(R.id.id_user_passwd)).setText(pwd);
		tap(a.findViewById(R.id.btn_login));
		pump(3000);
	}

	/**
	 * A new process, as each run is on a device: Robolectric keeps static fields from an earlier
	 * test in this JVM, so the app's process-wide singletons, caches, storage paths and database
	 * handles are emptied, and the device has its storage mounted.
	 */
	static void freshProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { BBSMessage.class, MUCMessage.class })
			Class.forName(c.getName(), true, c.getClassLoader());
		Object[][] fields = { { MsgBusiness.class, "instance" }, { AppMsgDB.class, "mInstance" }, { PlayVoice.class, "mInstance" },
				{ EventBus.class, "defaultInstance" }, { AppUtil.class, "cacheDir" }, { AQUtility.class, "cacheDir" },
				{ AQUtility.class, "pcacheDir" }, { DBHelper.class, "instance" }, { DBHelper.class, "sqlite" }, { LocalCookie.class, "STORAGE_PATH_FILES" },
				{ LocalCookie.class, "STORAGE_PATH_PHOTO" }, { AqClient.class, "isRelogin" } };
		for (Object[] f : fields)
			set((Class<?>) f[0], (String) f[1], f[0] == AqClient.class ? false : null);
		LocalCookie.ClearLoginInfo();
		Field waiting = AqClient.class.getDeclaredField("waitRelogin");
		waiting.setAccessible(true);
		((List<?>) waiting.get(null)).clear();
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		TableConfig.IsCreated = false;
		DBHelper db = DBHelper.open(RuntimeEnvironment.getApplication());
		for (Class<?> c : new Class<?>[] { BBSMessage.class, MUCMessage.class, DBDAOImpl.class, DownloadInfo.class, DownloadInfo_Notice.class })
			set(c, "dbhelper", db);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		servicesApp = null;
	}

	private static void set(Class<?> c, String name, Object v) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, v);
	}

	/** Starts the launcher activity named by the manifest. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper for about ms milliseconds of clock time, letting other threads answer,
	 * with the services the app starts.
	 */
	public static void pump(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 50) {
			services();
			looper.idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		services();
		looper.idle();
	}

	private static Application servicesApp;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int lastStartId;

	/**
	 * Android's part for services (Robolectric only records a start): a service that stopped
	 * itself is destroyed, each service the app started is created once, and every start is
	 * delivered to it. A new process has none running.
	 */
	@SuppressWarnings("unchecked")
	private static void services() {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesApp != app) {
			services.clear();
			servicesApp = app;
		}
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> sc = it.next();
			if (shadowOf(sc.get()).isStoppedBySelf()) {
				sc.destroy();
				it.remove();
			}
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> sc = services.get(name);
			try {
				if (sc == null)
					services.put(name, sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			sc.withIntent(i).startCommand(0, ++lastStartId);
		}
	}

	/** Runs the looper until the app starts another activity (at most ms), then starts it. */
	public static Activity follow(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0; t < ms; t += 100) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				Activity a = start(next);
				pump(300);
				return a;
			}
			pump(100);
		}
		return null;
	}

	/** The device is turned: Android saves the activity's state and creates it again from it. Returns the new one. */
	public static Activity rotate(Activity a) {
		a.recreate();
		pump(300);
		return controller(a).get();
	}

	/** Android reclaims the app in the background; the user comes back to a new activity made from the saved state. */
	public static Activity reclaim(Activity a) {
		android.os.Bundle saved = new android.os.Bundle();
		controller(a).pause().saveInstanceState(saved).stop();
		Activity b = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(saved).get();
		pump(300);
		return b;
	}

	private static ActivityController<?> controller(Activity a) {
		return org.robolectric.util.ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** Taps a view as a user would. */
	public static void tap(View v) {
		v.performClick();
		pump(300);
	}

	/** The title the app's title bar shows. */
	public static String title(Activity a) {
		View v = a.findViewById(R.id.id_navigation_title);
		return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : String.valueOf(a.getTitle());
	}

	/** The camera app's part: writes a JPEG picture of one colour to the file the app's Uri names. */
	public static File cameraWrites(Uri uri, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(LocalCookie.getStoragePathPhoto(), uri.getLastPathSegment());
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	/** Writes a PNG picture of the activity's window. */
	public static File shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Lets the framework's own TabHost and TabSpec run, as on a device (named in robolectric.properties). */
	@Implements(TabHost.class)
	public static class PlainTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}

	/**
	 * A text toast as the device makes it for the app's target SDK (28): with the framework's
	 * transient_notification view, which ToastUtil styles (Robolectric's toast has no view).
	 */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast t = ShadowToast.makeText(context, text, duration);
			View v = LayoutInflater.from(context).inflate(Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
			((TextView) v.findViewById(android.R.id.message)).setText(text);
			t.setView(v);
			return t;
		}
	}
}
