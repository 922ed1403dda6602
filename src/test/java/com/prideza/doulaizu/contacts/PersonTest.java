/*
 * Robolectric tests that drive PersonActivity for the contact that ContactsTestBase's person(id)
 * names, with the stub server answering its requests. open builds the page and returns once the
 * stat container turns visible, and chip finds a label view by the UserLabel kept in its tag. Each
 * test calls loginAs for the viewer first, then opens the page. It then checks dialogs, toasts and
 * started intents, and what the stub recorded in server.acts and its call counts. Text and chips
 * are read only after open returns, because the visible stat container is the sign that the page's
 * load has been answered.
 */
package com.prideza.doulaizu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prideza.doulaizu.hmd.BusinessCardActivity;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.UserActActivity;
import com.prideza.doulaizu.hmd.UserLabelActivity;
import com.prideza.doulaizu.model.UserLabel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 3-6: a person's page, saving and calling him, adding and praising his labels. */
public class PersonTest extends ContactsTestBase {

	/**
	 * Passes person(id) under the "publicaddr" extra and returns only after the stat container is
	 * visible, so callers can rely on the profile reply having been applied.
	 */
	PersonActivity open(int id) throws Exception {
		Intent i = new Intent().putExtra("publicaddr", person(id));
		PersonActivity a = Robolectric.buildActivity(PersonActivity.class, i).setup().get();
		waitFor("stat", () -> a.findViewById(R.id.container_userstate).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Walks the label container's children and returns the first one whose tag is a UserLabel with
	 * exactly this label. Children without such a tag are skipped. Null means no chip carries the
	 * label yet, which is why tests wait on chip(...) != null after adding one.
	 */
	View chip(PersonActivity a, String label) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.person_lable_container);
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getTag() instanceof UserLabel && ((UserLabel) g.getChildAt(i).getTag()).label.equals(label))
				return g.getChildAt(i);
		return null;
	}

	@Test
	public void pageShowsPersonStatsFacesAndRecordsVisit() throws Exception {
		loginAs(1);
		PersonActivity a = open(4);
		String t = texts(a);
		// t is passed as the message, so a failing check prints the whole visible text of the
		// page.
		assertTrue(t, t.contains("刘芳\n  |  客服经理\n") && t.contains("北京通达汽车服务有限公司") && t.contains("细心\n2\n"));
		assertTrue(t, t.contains("TA最近认识了0个新boss，和自己的人脉小圈子互动了1次"));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.images_container)).getChildCount());
		// The visit is recorded by its own request, which may be answered after the stat.
		waitFor("visit", () -> server.acts.optJSONObject(server.acts.length() - 1).optInt("action") == 4);
		// The last act is read only after the wait, because before it the last entry may be an
		// earlier act and not this visit.
		JSONObject visit = server.acts.getJSONObject(server.acts.length() - 1);
		// Viewer, viewee and action are joined into one string, so a single assert checks 1, 4 and
		// 4 together.
		assertEquals("1>4:4", visit.getInt("user_id") + ">" + visit.getInt("to_user_id") + ":" + visit.getInt("action"));

		// A click on the container itself, not on a chip, must start the label page with this
		// person's id under "label-user".
		a.findViewById(R.id.person_lable_container).performClick();
		assertEquals(4, started(a).getIntExtra("label-user", 0));
		a.findViewById(R.id.container_userstate).performClick();
		Intent acts = started(a);
		assertEquals(UserActActivity.class.getName(), acts.getComponent().getClassName());
		assertEquals(4, acts.getIntExtra("user-id", 0));
		// The default passed here is false, so a missing act-dir extra fails the check as surely
		// as a false one.
		assertTrue(acts.getBooleanExtra("act-dir", false));
	}

	@Test
	public void saveThenCallAndDuplicateSave() throws Exception {
		loginAs(1);
		// Two pages of the same person are opened. The first stays unsaved, which lets the test
		// try a second save from it later.
		PersonActivity other = open(2);
		PersonActivity a = open(2);
		a.findViewById(R.id.button_bookmark).performClick();
		assertTrue(dialogText().contains("恭喜，您即将认识一位新BOSS"));
		clickOk();
		waitFor("saved notice", () -> dialogText().contains("恭喜，TA 的联系方式已成功保存到【我的通讯录】中。"));
		clickInDialog(R.id.dialog_button_ok);
		// The same button switches to calling once the save is applied, so the test waits for its
		// text before it clicks again.
		waitFor("call button", () -> texts(a).contains("拨打电话"));
		a.findViewById(R.id.button_bookmark).performClick();
		assertTrue(dialogText().contains("是否拨打该BOSS的电话？"));
		clickOk();
		assertEquals("tel:13800000002", started(a).getData().toString());

		// This page was opened before the save, so its button still offers saving, and the stub's
		// refusal must come back as a toast.
		other.findViewById(R.id.button_bookmark).performClick();
		clickOk();
		waitFor("already saved", () -> "已经收藏过了".equals(toast()));
	}

	@Test
	public void addLabelHereAndOnLabelPage() throws Exception {
		loginAs(1);
		PersonActivity a = open(2);
		a.findViewById(R.id.button_addlabel).performClick();
		// A label of only spaces must be refused with the prompt toast.
		enterLabel("  ");
		assertEquals("请输入印象标签（最多6个字）", toast());
		enterLabel("稳重");
		// Both the toast and the new chip are awaited, since the chip appears only after the reply
		// is applied.
		waitFor("added", () -> "添加成功".equals(toast()) && chip(a, "稳重") != null);

		// UserLabelActivity gets the person id under "label-user", the same extra PersonActivity
		// sends.
		UserLabelActivity l = Robolectric.buildActivity(UserLabelActivity.class, new Intent().putExtra("label-user", 2)).setup().get();
		waitFor("labels", () -> texts(l).contains("稳重"));
		assertTrue(texts(l).contains("他的印象标签"));
		l.findViewById(R.id.text_addlabel).performClick();
		enterLabel("大方");
		waitFor("commented", () -> "评论成功".equals(toast()) && texts(l).contains("大方"));
	}

	@Test
	public void praiseLabelOnce() throws Exception {
		loginAs(1);
		PersonActivity a = open(2);
		// A chip shows its label and its count on separate lines, so this text means one praise
		// before the click and two after it.
		assertTrue(texts(chip(a, "专业")).contains("专业\n1"));
		chip(a, "专业").performClick();
		waitFor("praised", () -> "您赞同了这个印象标签！".equals(toast()) && texts(chip(a, "专业")).contains("专业\n2"));
		chip(a, "专业").performClick();
		// A second click on the same chip only brings the notice; the count is not checked again.
		waitFor("second praise", () -> "您已经赞过了！".equals(toast()));
	}

	@Test
	public void uncertifiedUserAndOwnPageOnlyGetNotices() throws Exception {
		// User 3 is not certified, so every guarded action below must show a notice and send
		// nothing.
		loginAs(3);
		PersonActivity a = open(2);
		a.findViewById(R.id.button_bookmark).performClick();
		assertTrue(dialogText().contains("对不起，只有认证用户才能参与哦"));
		clickOk();
		assertEquals(BusinessCardActivity.class.getName(), started(a).getComponent().getClassName());
		chip(a, "专业").performClick();
		a.findViewById(R.id.button_addlabel).performClick();
		// idleFor gives any request sent by mistake time to reach the stub. A sum of 0 over both
		// prefixes then proves that neither a save request nor a label request went out.
		idleFor(100);
		assertEquals(0, calls("user-addr-insert") + calls("user-label-"));

		loginAs(1);
		// The act count is taken before the page opens, so the final assert also proves that
		// opening one's own page records no visit.
		int acts = server.acts.length();
		PersonActivity me = open(1);
		me.findViewById(R.id.button_bookmark).performClick();
		assertTrue(dialogText().contains("亲，自己的主页只能浏览哦!"));
		assertEquals(null, started(me));
		assertEquals(acts, server.acts.length());
	}
}
