package com.garsalix.edu.kindergartenv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garsalix.edu.kindergartenv2.util.StringUtil;

/** The set-up runs: the app's own Application starts and its resources are read before any screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Test
	public void applicationStartsWithItsResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ShareApp);
		assertEquals(app.getString(R.string.app_name), StringUtil.getString(R.string.app_name));
	}
}
