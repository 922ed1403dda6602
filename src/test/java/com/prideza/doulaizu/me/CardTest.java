/*
 * Tests of the card screens in the "me" section, run against the stub server. BusinessCardActivity
 * checks a new card field by field and shows a certified card locked. BusinessCardEditActivity
 * creates a full card with a logo and later edits it. CertificationActivity refuses to submit
 * until an image has been uploaded. card reads what the stub stored, set types text into a field,
 * and submit clicks and waits for one toast. Every image goes through MeTestBase.pick, which must
 * run right after the click that starts FileChooserActivity.
 */
package com.prideza.doulaizu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.BusinessCardActivity;
import com.prideza.doulaizu.hmd.BusinessCardEditActivity;
import com.prideza.doulaizu.hmd.CertificationActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.blacklist.ProvinceListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CardTest extends MeTestBase {

	/**
	 * Searches the stub's stored cards by user_id. Null means no card has been created, which the
	 * test relies on before the last submit.
	 */
	private JSONObject card(int uid) throws Exception {
		for (int i = 0; i < server.cards.length(); i++)
			if (server.cards.getJSONObject(i).getInt("user_id") == uid)
				return server.cards.getJSONObject(i);
		return null;
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Submits and expects the toast. */
	private static void submit(Activity a, int id, String toast) throws Exception {
		// The toasts are reset first, so that the same toast left over from an earlier submit
		// cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(toast, () -> toast.equals(toast()));
	}

	/** Job 3 with its checks: a new card is checked field by field, saved and reloaded; a certified one is locked. */
	@Test
	public void newCardIsCheckedSavedAndReloaded() throws Exception {
		loginAs(3);
		BusinessCardActivity a = Robolectric.setupActivity(BusinessCardActivity.class);
		View save = a.findViewById(R.id.btn_editcard);
		// The edit button is shown only after the card detail reply, so the field checks start
		// once it is visible.
		waitFor("card detail", save::isShown);
		// Each submit stops at the first empty field, in this order: name, province, company, job,
		// phone. Filling one field moves the toast on to the next.
		submit(a, R.id.btn_editcard, "请填写本人真实姓名");
		set(a, R.id.text_companyname, "王强");
		submit(a, R.id.btn_editcard, "请选择省份");
		a.findViewById(R.id.text_province).performClick();
		// The province is chosen in ProvinceListActivity, and its answer is fed back by hand with
		// RESULT_OK and the "province" extra.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ProvinceListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", "广东"));
		submit(a, R.id.btn_editcard, "请填写公司名");
		set(a, R.id.text_comp, "广州强盛汽车租赁有限公司");
		submit(a, R.id.btn_editcard, "请填写工作职称");
		set(a, R.id.text_work, "经理");
		submit(a, R.id.btn_editcard, "请填写联系电话");
		// Nothing reached the stub while a field was still missing.
		assertNull(card(3));
		set(a, R.id.text_mobile, "13800000003");
		submit(a, R.id.btn_editcard, "提交成功！");
		assertEquals("王强|广东|广州强盛汽车租赁有限公司|经理|13800000003", String.join("|", card(3).getString("name"),
				card(3).getString("province"), card(3).getString("company"), card(3).getString("job"), card(3).getString("mobile")));
		// A saved card also sets the global Const.haveCard flag.
		assertTrue(Const.haveCard);
		waitFor("reload", () -> a.findViewById(R.id.button_certification).isShown());
		// After the reload, the uncertified card still has its fields enabled.
		assertTrue(a.findViewById(R.id.text_mobile).isEnabled());

		loginAs(1);
		// User 1's card is certified, so the same screen shows it with disabled fields and no edit
		// button.
		BusinessCardActivity locked = Robolectric.setupActivity(BusinessCardActivity.class);
		waitFor("certified card", () -> locked.findViewById(R.id.container_cer).isShown());
		assertTrue(texts(locked), texts(locked).contains("张伟\n省份\n广东\n公司\n深圳顺达汽车租赁有限公司\n职务\n总经理\n电话\n13800000001\n认证\n已认证"));
		assertFalse(locked.findViewById(R.id.text_companyname).isEnabled());
		assertFalse(locked.findViewById(R.id.btn_editcard).isShown());
	}

	/** Job 4: the full card is created with a logo, then updated. */
	@Test
	public void fullCardIsCreatedWithLogoThenUpdated() throws Exception {
		// Copies the stub's setting, with its host filled in, into Const.Setting before the edit
		// screen starts.
		settings();
		loginAs(3);
		BusinessCardEditActivity a = Robolectric.setupActivity(BusinessCardEditActivity.class);
		TextView title = (TextView) a.findViewById(R.id.titlebar_center$tv);
		// The title is set after the card reply, so the test waits until it shows create mode.
		waitFor("create mode", () -> "创建名片".contentEquals(title.getText()));
		a.findViewById(R.id.image_logo).performClick();
		// The logo click shows this toast and starts the chooser, which pick must consume next.
		assertEquals("上传", toast());
		String logo = pick(a, "card_logo", PNG);
		// The uploaded path is kept as the logo view's tag, and that tag is what ends up in the
		// card's logo field below.
		assertEquals(logo, a.findViewById(R.id.image_logo).getTag());
		waitFor("logo fetched", () -> called("/common/file.aspx?path=" + logo));
		set(a, R.id.text_name, "王强");
		set(a, R.id.text_job, "经理");
		set(a, R.id.text_weixin, "wq_zl");
		submit(a, R.id.button_submit, "提交成功！");
		// A successful create finishes the edit screen.
		assertTrue(a.isFinishing());
		assertTrue(called("/interface/card-create.aspx"));
		assertEquals("王强|经理|wq_zl|" + logo, String.join("|", card(3).getString("name"), card(3).getString("job"),
				card(3).getString("weixin"), card(3).getString("logo")));

		// A second edit screen loads the stored card. Its title switches to edit mode, and a
		// submit now goes to card-edit.
		BusinessCardEditActivity b = Robolectric.setupActivity(BusinessCardEditActivity.class);
		TextView job = (TextView) b.findViewById(R.id.text_job);
		waitFor("saved card", () -> "经理".contentEquals(job.getText()));
		assertEquals("修改名片", title(b));
		job.setText("总经理");
		submit(b, R.id.button_submit, "提交成功！");
		assertTrue(called("/interface/card-edit.aspx"));
		// Only the job changed; the logo path stays the one uploaded at creation.
		assertEquals("总经理|" + logo, card(3).getString("job") + "|" + card(3).getString("logo"));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titlebar_center$tv)).getText().toString();
	}

	/** Job 5 with its checks: no image, a cancelled picker, a failed upload, then the certificate is sent. */
	@Test
	public void certificateIsRequiredUploadedAndPending() throws Exception {
		// User 4 has a card but no certification, so the certification button is shown.
		loginAs(4);
		BusinessCardActivity card = Robolectric.setupActivity(BusinessCardActivity.class);
		View cer = card.findViewById(R.id.button_certification);
		waitFor("card detail", cer::isShown);
		cer.performClick();
		Intent start = shadowOf(card).getNextStartedActivity();
		// The intent the card screen started is reused, so CertificationActivity receives whatever
		// extras that screen sent.
		CertificationActivity a = Robolectric.buildActivity(CertificationActivity.class, start).setup().get();
		assertEquals("用户认证", title(a));
		submit(a, R.id.button_submit, "请先上传图片");
		a.findViewById(R.id.image_certification).performClick();
		// A cancelled picker hands back no image_url.
		assertNull(pick(a, "cer", null));
		a.findViewById(R.id.image_certification).performClick();
		// An empty file fails to upload: the chooser shows the failure toast and still hands back
		// no image_url.
		assertNull(pick(a, "cer", new byte[0]));
		assertEquals("上传失败！", toast());
		submit(a, R.id.button_submit, "请先上传图片");
		// Neither of these attempts stored a file on the stub.
		assertTrue(server.files.isEmpty());

		a.findViewById(R.id.image_certification).performClick();
		String path = pick(a, "cer", PNG);
		a.findViewById(R.id.button_submit).performClick();
		waitFor("certification sent", a::isFinishing);
		// Both the stub's user record and the logged-in Const.LoginUser must now show IsCer 1.
		assertEquals(1, server.user(4).getInt("iscer"));
		assertEquals(path, server.user(4).getString("cer"));
		assertEquals(1, Const.LoginUser.IsCer);

		// Opened again while review is pending, the screen shows the pending text and hides
		// submit. It still fetches the certificate, with each slash of the path encoded as %2F.
		CertificationActivity pending = Robolectric.setupActivity(CertificationActivity.class);
		assertTrue(texts(pending), texts(pending).contains("正在审核"));
		assertFalse(pending.findViewById(R.id.button_submit).isShown());
		waitFor("certificate shown", () -> called("/common/file.aspx?path=" + path.replace("/", "%2F")));
	}
}
