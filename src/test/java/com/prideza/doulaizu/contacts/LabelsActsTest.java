/*
 * Robolectric tests for the label screen and the interaction lists. Labels are added and deleted
 * locally, then saved after a confirm that counts both, and the list reloads from the server. For
 * interactions, the stub is first seeded through its insert endpoints with user 1's acts toward
 * user 2. User 1's own acts are then read with act-dir true, and user 2 reaches his visitors from
 * the main screen's dialog. Both lists are read through texts, so only rows on screen count.
 */
package com.prideza.doulaizu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.Main2Activity;
import com.prideza.doulaizu.hmd.PersonActivity;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.UserActActivity;
import com.prideza.doulaizu.hmd.UserCenterActivity;
import com.prideza.doulaizu.hmd.UserLabelActivity;
import com.prideza.doulaizu.model.PublicAddr;
import com.prideza.doulaizu.model.UserLabel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

/** Jobs 8 and 9: managing my labels; someone's interactions and my visitors. */
public class LabelsActsTest extends ContactsTestBase {

	@Test
	public void manageMyLabels() throws Exception {
		loginAs(1);
		UserLabelActivity a = Robolectric.setupActivity(UserLabelActivity.class);
		waitFor("labels", () -> texts(a).contains("靠谱"));
		assertTrue(texts(a).contains("我的印象标签"));
		View save = a.findViewById(R.id.titlebar_right$tv);
		// With nothing added or removed, save only toasts and sends nothing.
		save.performClick();
		assertEquals("没有要保存的信息！", toast());

		a.findViewById(R.id.text_addlabel).performClick();
		enterLabel("果断");
		ViewGroup g = (ViewGroup) a.findViewById(R.id.person_lable_container);
		// Clicking the view tagged with the 靠谱 label marks it for deletion.
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getTag() instanceof UserLabel && ((UserLabel) g.getChildAt(i).getTag()).label.equals("靠谱"))
				g.getChildAt(i).performClick();
		save.performClick();
		// The confirm counts one new label and one deleted label.
		assertTrue(dialogText().contains("新增1个印象标签，删除1个印象标签\n您确认要保存么？"));
		clickOk();
		waitFor("saved", () -> "保存成功！".equals(toast()));
		// After the save the screen reloads from the server: 靠谱 is gone, while 守信 and the new 果断
		// remain.
		waitFor("reloaded", () -> !texts(a).contains("靠谱"));
		assertTrue(texts(a).contains("守信") && texts(a).contains("果断"));
	}

	/** Another's label page opens his acts, not mine. */
	@Test
	public void anothersLabelPageOpensHisActs() throws Exception {
		loginAs(1);
		// label-user 2 opens another user's label page; its image must open his acts, with user-id
		// 2 and act-dir true.
		UserLabelActivity a = Robolectric.buildActivity(UserLabelActivity.class, new Intent().putExtra("label-user", 2)).setup().get();
		a.findViewById(R.id.container_image).performClick();
		Intent acts = started(a);
		assertEquals(UserActActivity.class.getName(), acts.getComponent().getClassName());
		assertEquals("2 true", acts.getIntExtra("user-id", 0) + " " + acts.getBooleanExtra("act-dir", false));
	}

	static void get(String url) throws Exception {
		// Opening the stream sends the GET; the reply body is ignored.
		new URL(url).openStream().close();
	}

	static ListView list(UserActActivity a) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Waits for both adapter items and laid-out children, since tests click views inside
		// getChildAt(0).
		waitFor("rows", () -> l.getAdapter().getCount() > 0 && l.getChildCount() > 0);
		return l;
	}

	@Test
	public void interactionsAndVisitors() throws Exception {
		// Seeds a visit, a saved contact, a praise and a new label from user 1 toward user 2
		// before any screen loads.
		String p = server.host() + "/interface/addrbook/";
		get(p + "user-act-insert.aspx?user_id=1&to_user_id=2&action=4&labels=");
		get(p + "user-addr-insert.aspx?user_id=1&uid=2");
		get(p + "user-label-praise.aspx?label_id=3&user_id=1&to_user_id=2&label=x");
		get(p + "user-label-insert.aspx?label=%E7%A8%B3%E9%87%8D&creator_id=1&user_id=2");

		loginAs(1);
		UserActActivity by = Robolectric.buildActivity(UserActActivity.class,
				new Intent().putExtra("user-id", 1).putExtra("act-dir", true)).setup().get();
		ListView l = list(by);
		String t = texts(by);
		// User 1's own list shows his label, praise and contact acts toward 李娜, but never the
		// visit.
		assertTrue(t, t.contains("TA 添加了 李娜 的印象标签\n稳重\n李娜\n杭州安行租车有限公司 运营主管\nTA 赞了 李娜 的印象标签\n专业\n")
				&& t.contains("TA 认识了 李娜\n") && !t.contains("访问"));
		l.getChildAt(0).findViewById(R.id.image_person_1_container).performClick();
		assertEquals(UserCenterActivity.class.getName(), started(by).getComponent().getClassName());
		l.getChildAt(0).findViewById(R.id.image_person_2_container).performClick();
		// This row's second person is not verified, so a dialog says so instead of opening a page.
		assertTrue(dialogText().contains("该用户暂未认证"));

		loginAs(2);
		Const.Setting = server.setting;
		Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
		// As user 2, the main screen's visitor dialog leads on OK to the interactions screen.
		waitFor("visitor dialog", () -> dialogText().contains("您有新的访客互动消息"));
		clickOk();
		UserActActivity to = Robolectric.buildActivity(UserActActivity.class, started(main)).setup().get();
		l = list(to);
		t = texts(to);
		// texts reads only shown rows, so the list is scrolled to row 3 and both views' texts are
		// joined.
		l.setSelection(3);
		idleFor(100);
		t += texts(to);
		assertTrue(t, t.contains("我的访客互动记录\n张伟 给你加了印象标签\n稳重\n张伟\n深圳顺达汽车租赁有限公司 总经理\n张伟 赞了你的印象标签\n专业\n")
				&& t.contains("张伟 收藏了你的联系方式\n") && t.contains("张伟 悄悄地访问了你的主页\n"));
		l.getChildAt(0).findViewById(R.id.image_person_2_container).performClick();
		Intent page = started(to);
		assertEquals(PersonActivity.class.getName(), page.getComponent().getClassName());
		// In the visitor list the second person is the visitor, user 1, whose page opens in
		// PersonActivity.
		assertEquals(1, ((PublicAddr) page.getSerializableExtra("publicaddr")).userInfo.UserId);
	}
}
