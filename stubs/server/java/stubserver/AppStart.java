package stubserver;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.garsalix.edu.kindergartenv2.R;

/**
 * The start: under Robolectric (the host), starts the stand-in server, launches the launcher
 * activity as Android does, follows the screens the app opens and writes a picture of each under
 * target/. With -Dstart.login=PHONE:PASSWORD it types that account into the login screen, taps
 * login and pictures the main tabs. Run: mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Activity splash = Host.launch();
		Host.shot(splash, "start-0-splash");
		Activity a = Host.follow(10000);
		say(a, "start-1");
		if (a.findViewById(R.id.id_guidePages) != null) {
			// first start: the guide; swipe to its last page and enter
			ViewPager pager = (ViewPager) a.findViewById(R.id.id_guidePages);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			Host.pump(300);
			say(a, "start-2-guide-last");
			Host.tap(a.findViewById(R.id.id_btn_in));
			a = Host.follow(5000);
			say(a, "start-3");
		}
		String login = System.getProperty("start.login", "");
		if (login.contains(":") && a.findViewById(R.id.btn_login) != null) {
			String[] p = login.split(":", 2);
			Host.typeLogin(a, p[0], p[1]);
			Host.pump(2000);
			say(a, "start-4-logged-in");
		}
	}

	private static void say(Activity a, String name) throws Exception {
		System.out.println("[start] " + name + ": " + (a == null ? "(no screen)" : a.getClass().getSimpleName()
				+ " title=\"" + Host.title(a) + "\" picture=" + Host.shot(a, name)));
	}
}
