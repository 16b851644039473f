/*
 * Walks the forgot-password flow over three fragments, and the change-password form opened from
 * More, against StubServer. StubServer records each code it sends, can expire a token, and can be
 * told to answer a path with a handler instead of its own. Both tests change the password of
 * 13900000003. They put 123456 back in finally through Ui.setPwd, giving the password the test set
 * as the current one.
 */
package com.garsalix.edu.kindergartenv2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.MainFrag;
import com.garsalix.edu.kindergartenv2.frags.ModifyPwdFrag;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.frags.login_findpwdFrag;
import com.garsalix.edu.kindergartenv2.frags.login_findpwd_nextFrag;
import com.garsalix.edu.kindergartenv2.frags.login_resetpwdFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Host;
import stubserver.StubServer;

/** Forgot password (three screens) and change password (More). Each puts the seed password back. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {


	@Test
	public void forgotPasswordSendsAndChecksTheCodeAndSetsTheNewPassword() throws Exception {
		String phone = "13900000003";
		Activity a = LoginTest.loginScreen();
		try {
			// The first screen reuses the id_user_account and btn_login ids for the phone field
			// and its send button.
			Host.tap(a.findViewById(R.id.forget_passwd));
			assertTrue(Ui.frag(a) instanceof login_findpwdFrag);
			Ui.type(a, R.id.id_user_account, phone);
			Host.tap(a.findViewById(R.id.btn_login));
			// A confirm dialog comes before the code is sent; confirm taps its OK.
			Ui.confirm();
			assertEquals(a.getString(R.string.vcodesend_success), Ui.toast());
			assertTrue(Ui.frag(a) instanceof login_findpwd_nextFrag);
			// sentCode reads the code the server recorded for this phone, which the test then
			// types as a user would.
			String code = StubServer.sentCode(phone);
			assertNotNull(code);

			View resend = a.findViewById(R.id.btnRegetVcode);
			assertFalse(resend.isEnabled());
			// Advances the main looper's clock by 61 s without real waiting, past the resend
			// countdown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue("resend after the countdown", resend.isEnabled());
			Host.tap(resend);
			Host.pump(2000);
			assertFalse(resend.isEnabled());
			// code is reassigned inside the assert: the resent code must differ from the first,
			// and the later steps use the new one.
			assertNotEquals(code, code = StubServer.sentCode(phone));

			// the server says the code has run out: the form shows it and can be sent again
			StubServer.answer("/Api/VCode/CheckCode", x -> {
				// Status 200 with State false and a message, so the form must show the server's
				// own message.
				byte[] b = "{\"State\":false,\"Message\":\"验证码已过期\"}".getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			});
			Ui.type(a, R.id.txtVcode, code);
			Host.tap(a.findViewById(R.id.btnSubmit));
			Host.pump(2000);
			// Passing null removes the override, so the next checks get the server's normal
			// CheckCode answer.
			StubServer.answer("/Api/VCode/CheckCode", null);
			assertEquals("验证码已过期", Ui.toast());
			// After a refused check the submit button is enabled again, so the code can be sent
			// once more.
			assertTrue(a.findViewById(R.id.btnSubmit).isEnabled());

			Ui.type(a, R.id.txtVcode, "wrong");
			Host.tap(a.findViewById(R.id.btnSubmit));
			Host.pump(2000);
			assertEquals("验证码错误", Ui.toast());
			// The valid code still passes after a wrong one and moves on to the reset screen.
			Ui.type(a, R.id.txtVcode, code);
			Host.tap(a.findViewById(R.id.btnSubmit));
			Host.pump(2000);
			assertTrue(Ui.frag(a) instanceof login_resetpwdFrag);

			Ui.type(a, R.id.id_et_password, "abc777");
			Ui.type(a, R.id.id_et_confirm_password, "abc777");
			Host.tap(a.findViewById(R.id.id_btn_modify_pwd));
			Host.pump(2000);
			assertEquals(a.getString(R.string.reset_passwd_ok), Ui.toast());
			assertTrue(Ui.frag(a) instanceof loginFrag);

			// After the reset the old password must be refused and the new one accepted.
			LoginTest.send(a, phone, "123456");
			assertEquals("账号或密码错误", Ui.toast());
			LoginTest.send(a, phone, "abc777");
			assertTrue(Ui.frag(a) instanceof MainFrag);
		} finally {
			// Runs even when an assert fails, setting the password back from abc777.
			Ui.setPwd(phone, "abc777", "123456");
		}
	}

	@Test
	public void changePasswordChecksTheFormAndKeepsTheSilentReLoginWorking() throws Exception {
		String phone = "13900000003";
		Activity a = Host.login(phone, "123456");
		try {
			Ui.tab(a, 3);
			Host.tap(a.findViewById(R.id.more_pwd));
			assertTrue(Ui.frag(a) instanceof ModifyPwdFrag);
			// Each row is original, new and confirm password with the expected toast. Only the
			// last row's message is a literal rather than a resource: a wrong original password
			// with a valid new pair.
			String[][] bad = { { "", "a", "a", a.getString(R.string.input_orig_pwd) },
					{ "123456", "", "a", a.getString(R.string.input_new_pwd) },
					{ "123456", "a", "", a.getString(R.string.comfirm_new_pwd) },
					{ "123456", "a", "b", a.getString(R.string.pwd_difference) },
					{ "123456", "123456", "123456", a.getString(R.string.old_and_new_pwd_same) },
					{ "654321", "abc888", "abc888", "原密码错误" } };
			for (String[] b : bad) {
				Ui.type(a, R.id.id_et_orig_password, b[0]);
				Ui.type(a, R.id.id_et_password, b[1]);
				Ui.type(a, R.id.id_et_confirm_password, b[2]);
				Host.tap(a.findViewById(R.id.id_btn_modify_pwd));
				// The 1.5 s pump leaves room for a server round trip, which the last row needs.
				Host.pump(1500);
				assertEquals(b[3], Ui.toast());
			}
			Ui.type(a, R.id.id_et_orig_password, "123456");
			Ui.type(a, R.id.id_et_password, "abc888");
			Ui.type(a, R.id.id_et_confirm_password, "abc888");
			Host.tap(a.findViewById(R.id.id_btn_modify_pwd));
			Host.pump(2000);
			assertTrue(Ui.frag(a) instanceof MainFrag);
			// The old password no longer gets a token from the server.
			assertNull(Ui.token(phone, "123456"));

			// the session expires: the stored new password logs in again silently
			String token = LocalCookie.getUser().getUserToken();
			// Expires the token on the server, so the profile's next request triggers the silent
			// re-login with the stored password, now abc888.
			StubServer.expireToken(token);
			SessionTest.openOwnProfile(a);
			assertTrue(Ui.frag(a) instanceof UserCenterFrag);
			// Waits up to 10 s of real time for the stored token to be replaced by the one the
			// re-login returns.
			assertTrue(Ui.until(() -> !token.equals(LocalCookie.getUser().getUserToken()), 10000));
		} finally {
			Ui.setPwd(phone, "abc888", "123456");
		}
	}
}
