/*
 * Exercises login, registration and password reset against the stub server through the real
 * screens. Each test fills EditTexts, clicks buttons, then waits on a toast or on isFinishing. The
 * SMS code a test types is read from AccountApi.smsCodes after the code has been requested.
 */
package com.prideza.doulaizu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.hmd.chat.RecoverPasswordActivity;
import com.prideza.doulaizu.hmd.chat.RegisterActivity;
import com.prideza.stub.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends StubTestBase {

	/** Log in: the user is stored and set, the screen closes; the next start shows the kept username; remember toggles. */
	@Test
	public void loginStoresUserAndKeepsUsername() throws Exception {
		// The test expects the stub's user 1 to be set in Const.LoginUser and stored in the saved
		// login JSON.
		LoginActivity login = login("13800000001", "123456");
		waitDelayed("login closes", login::isFinishing);
		assertEquals(1, Const.LoginUser.UserId);
		assertEquals("张伟", Const.LoginUser.RealName);
		assertEquals(1, Const.getAppSettingData(login).getUserLoginInfo().getInt("user_id"));

		// A second login screen must refill the saved username; two clicks on the remember image
		// must turn the stored flag on, then off.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800000001", text(again, R.id.username));
		again.findViewById(R.id.img_remeber).performClick();
		assertTrue(Const.getAppSettingData(again).getConfigBoolean("remember"));
		again.findViewById(R.id.img_remeber).performClick();
		assertFalse(Const.getAppSettingData(again).getConfigBoolean("remember"));
	}

	/** A password with & and + logs in; it is kept and refilled only while 记住密码 is on. */
	@Test
	public void rememberDecidesWhetherPasswordIsKept() throws Exception {
		// & and + must be percent-encoded in a query or form body, so this login only succeeds if
		// the client encodes the password.
		server.user(1).put("password", "12&34+56");
		waitDelayed("login closes", login("13800000001", "12&34+56")::isFinishing);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		// With remember off the password comes back empty: the expected string ends at the '|'
		// separator.
		assertEquals("13800000001|", text(again, R.id.username) + "|" + text(again, R.id.password));
		// Turns remember on; the password is typed again because the field came back empty.
		again.findViewById(R.id.img_remeber).performClick();
		fill(again, R.id.password, "12&34+56");
		again.findViewById(R.id.button_login).performClick();
		waitDelayed("login closes", again::isFinishing);
		assertEquals("12&34+56", text(Robolectric.setupActivity(LoginActivity.class), R.id.password));
	}

	@Test
	public void loginErrors() throws Exception {
		// Wrong password, unknown phone, then a stopped server: every failure must leave the first
		// screen open and no user set.
		LoginActivity wrong = login("13800000001", "000000");
		waitDelayed("wrong password", () -> "用户名或者密码错误".equals(toast()));
		login("13899999999", "123456");
		waitDelayed("unknown user", () -> "用户不存在".equals(toast()));
		server.stop();
		login("13800000001", "123456");
		waitDelayed("failure", () -> "请求失败！".equals(toast()));
		assertFalse(wrong.isFinishing());
		assertNull(Const.LoginUser);
	}

	/** Register from the login screen: SMS code, countdown, the form (the password stored as typed); then the new user logs in. */
	@Test
	public void registerThenLogIn() throws Exception {
		Activity reg = open(R.id.button_reg, RegisterActivity.class);
		TextView countdown = sendCode(reg, "13900000009");
		// Once the code is sent the button shows the countdown text and no longer takes clicks.
		assertTrue(countdown.getText().toString().startsWith("剩余("));
		assertFalse(countdown.isClickable());
		fill(reg, R.id.txt_dynamic_code, AccountApi.smsCodes.get("13900000009"));
		fill(reg, R.id.txt_password, "se+cret&9");
		fill(reg, R.id.txt_realname, "赵六");
		reg.findViewById(R.id.radio_female).performClick();
		reg.findViewById(R.id.button_register).performClick();
		waitFor("registered", () -> "恭喜您，注册成功！".equals(toast()));
		assertTrue(reg.isFinishing());
		// The stub's stored password equals what was typed, so + and & pass through the request
		// unchanged.
		assertEquals("se+cret&9", server.userByName("13900000009").getString("password"));

		LoginActivity login = login("13900000009", "se+cret&9");
		waitDelayed("login closes", login::isFinishing);
		assertEquals("赵六", Const.LoginUser.RealName);
		assertFalse(Const.LoginUser.Gender);
	}

	/** Register checks: bad phone, short code, wrong SMS code, taken phone. */
	@Test
	public void registerChecks() throws Exception {
		Activity reg = open(R.id.button_reg, RegisterActivity.class);
		// A five-digit phone is refused by the code button and the register button before any
		// request; both toasts appear at once, so nothing waits.
		fill(reg, R.id.txt_phone, "12345");
		reg.findViewById(R.id.button_countdown).performClick();
		assertEquals("请填写完整手机号", toast());
		reg.findViewById(R.id.button_register).performClick();
		assertEquals("请填写完整手机号", toast());

		sendCode(reg, "13800000001");
		fill(reg, R.id.txt_password, "secret9");
		reg.findViewById(R.id.button_register).performClick();
		// An empty code is refused on the device; the wrong code below needs a waitFor because its
		// refusal comes from the server.
		assertEquals("验证码输入不完整", toast());
		fill(reg, R.id.txt_dynamic_code, "0000000");
		reg.findViewById(R.id.button_register).performClick();
		waitFor("wrong code", () -> "验证码错误！".equals(toast()));
		// With the right code the only error left is that user 1's phone is already registered.
		fill(reg, R.id.txt_dynamic_code, AccountApi.smsCodes.get("13800000001"));
		reg.findViewById(R.id.button_register).performClick();
		waitFor("taken phone", () -> "该手机号已注册".equals(toast()));
		assertFalse(reg.isFinishing());
	}

	/** Reset the password: a wrong code is refused; the new one is stored as typed; the old password fails and the new one logs in. */
	@Test
	public void resetPassword() throws Exception {
		Activity rec = open(R.id.button_pw_reset, RecoverPasswordActivity.class);
		sendCode(rec, "13800000002");
		fill(rec, R.id.txt_password, "new pass&1");
		fill(rec, R.id.txt_dynamic_code, "0000000");
		rec.findViewById(R.id.button_reset).performClick();
		waitFor("wrong code", () -> "验证码错误！".equals(toast()));
		fill(rec, R.id.txt_dynamic_code, AccountApi.smsCodes.get("13800000002"));
		rec.findViewById(R.id.button_reset).performClick();
		waitFor("reset", () -> "恭喜您，密码重置成功！".equals(toast()));
		assertTrue(rec.isFinishing());
		assertEquals("new pass&1", server.userByName("13800000002").getString("password"));

		// The old password must now be refused, and the new one, with a space and &, logs user 2
		// in.
		login("13800000002", "654321");
		waitDelayed("old password", () -> "用户名或者密码错误".equals(toast()));
		LoginActivity login = login("13800000002", "new pass&1");
		waitDelayed("login closes", login::isFinishing);
		assertEquals(2, Const.LoginUser.UserId);
	}

	private LoginActivity login(String user, String pass) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		fill(a, R.id.username, user);
		fill(a, R.id.password, pass);
		a.findViewById(R.id.button_login).performClick();
		return a;
	}

	/** Clicks a button of the login screen and builds the screen it starts. */
	private Activity open(int button, Class<? extends Activity> screen) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// Builds the screen from the Intent the login screen started, so any extras it set are
		// kept.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private TextView sendCode(Activity a, String phone) throws InterruptedException {
		fill(a, R.id.txt_phone, phone);
		a.findViewById(R.id.button_countdown).performClick();
		waitFor("code sent", () -> "验证码发送成功".equals(toast()));
		// Runs what is already due on the main looper, so the button's state after sending is in
		// place before it is returned.
		idleFor(0);
		return (TextView) a.findViewById(R.id.button_countdown);
	}

	/** Waits for the reply, then lets the login's 1000 ms delay pass. */
	private static void waitDelayed(String what, java.util.function.BooleanSupplier cond) throws InterruptedException {
		// Each round advances 1000 ms of looper time before checking, and waitFor's own limit of
		// about 10 s still applies.
		waitFor(what, () -> {
			idleFor(1000);
			return cond.getAsBoolean();
		});
	}

	private static void fill(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
