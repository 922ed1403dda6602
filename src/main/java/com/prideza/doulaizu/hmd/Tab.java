/*
 * Turns a two-child ViewGroup into a need/provide toggle, where child 0 is the need button and
 * child 1 the provide button. Clicks are told apart by view id, reported to the callback, and then
 * mirrored in the buttons' selected state.
 */
package com.prideza.doulaizu.hmd;

import android.view.View;
import android.view.ViewGroup;

class Tab {

	public final static int Tab_PROVIDE = 0, Tab_NEED = 1;
	final ViewGroup tab;
	final View button_tab_n, button_tab_p;

	Tab(ViewGroup tab) {
		this.tab = tab;
		button_tab_n = tab.getChildAt(0);
		button_tab_p = tab.getChildAt(1);
		// l is a field initializer, so it is already set when this constructor body runs.
		button_tab_p.setOnClickListener(l);
		button_tab_n.setOnClickListener(l);
	}

	public void setCallBack(TabCallback callback) {
		this.callback = callback;
	}

	/**
	 * Any value other than Tab_NEED, not only Tab_PROVIDE, selects the provide button.
	 */
	public void setSelected(int position) {
		if (position == Tab_NEED) {
			button_tab_p.setSelected(false);
			button_tab_n.setSelected(true);
		} else {
			button_tab_p.setSelected(true);
			button_tab_n.setSelected(false);
		}
	}

	private TabCallback callback;
	private final View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_tab_n:
				// Without a callback a click changes nothing, not even the selection; with one,
				// the callback runs before the buttons update.
				if (callback != null) {
					callback.onclick(Tab_NEED);
					setSelected(Tab_NEED);
				}
				break;
			case R.id.button_tab_p:
				if (callback != null) {
					callback.onclick(Tab_PROVIDE);
					setSelected(Tab_PROVIDE);
				}
				break;
			default:
				break;
			}
		}
	};

	public interface TabCallback {
		void onclick(int position);
	}
}
