package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Resources;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.dorneza.all.model.HttpConfig;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;

/**
 * Stand-in for the Android device and launcher under Robolectric: points the app at the stand-in
 * server through its own stored setting, answers "allow" to its permission requests, starts the
 * launcher activity, runs the main looper while the network answers, and starts each activity
 * the app asks for, as Android would.
 */
public class Host {

	/** Starts the stand-in server (once per JVM) and stores the app's server setting. */
	public static void prepare() throws Exception {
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

	/** Runs the main looper for about ms milliseconds of clock time, letting other threads answer. */
	public static void pump(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 50) {
			looper.idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		looper.idle();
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
