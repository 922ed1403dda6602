/*
 * Helpers shared by the contacts tests. A person is fetched straight from the stub server and
 * parsed with PublicAddr.parse, so tests hold the same object the screens receive. Other helpers
 * read and click the latest dialog, take the next started intent, gather the visible texts of a
 * view tree, and count server calls whose path contains a given piece.
 */
package com.prideza.doulaizu.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prideza.doulaizu.StubTestBase;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.model.PublicAddr;

import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** What the contacts tests share: a person as the directory gives him, dialogs, started screens. */
abstract class ContactsTestBase extends StubTestBase {

	/**
	 * Reads the byids endpoint synchronously and keeps the first parsed entry; get(0) fails when
	 * the server returns nobody.
	 */
	PublicAddr person(int id) throws Exception {
		return PublicAddr.parse(new String(new URL(server.host() + "/interface/addrbook/public-addr-list-byids.aspx?uids=" + id)
				.openStream().readAllBytes(), "UTF-8")).get(0);
	}

	/** The latest dialog's texts (the app's ConfirmDialog or AddLabelDialog). */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when there is no dialog or the latest one is no longer showing,
		// so contains checks simply fail.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static void clickOk() {
		clickInDialog(R.id.dialog_ok);
	}

	/** Types a label into the open AddLabelDialog and confirms it. */
	static void enterLabel(String label) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_label)).setText(label);
		clickInDialog(R.id.button_ok);
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden views and everything under them are skipped, so only what the user can see is
		// collected; empty TextViews still add a blank line.
		if (!v.isShown())
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	long calls(String path) {
		// Matches by substring, so a piece such as page_index=3 counts every request that carries
		// it.
		return server.calls.stream().filter(c -> c.contains(path)).count();
	}
}
