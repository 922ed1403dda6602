/*
 * Title-bar helpers that tie bit flags to views inside an activity's titlebar_container. Each bar
 * subclass gives its views power-of-two flags in initViewIdMapping. The BaseActionBar constructor
 * calls that hook and then resolves each id into viewMap. Callers combine flags with | to show
 * views, set their text or image, or wire their clicks, chaining the calls. Flag values differ per
 * subclass: ActionBarTwo's CENTER$TV is 8 and ActionBarOne's is 4, so a flag must come from the
 * class that was built.
 */
package com.prideza.doulaizu.hmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ActionBarController {
	public static final class ActionBarFour extends BaseActionBar {
		/**
		 * Each view gets its own bit. The value 16 (2^4) is skipped here, so RIGHT$BTN is 32 and
		 * RIGHT$TV is 64.
		 */
		public static int LEFT$BTN = (int) Math.pow(2, 1);

		public static int CENTER$TV = (int) Math.pow(2, 2);

		public static int CENTER$IMG = (int) Math.pow(2, 3);

		private static int RIGHT$BTN = (int) Math.pow(2, 5);

		private static int RIGHT$TV = (int) Math.pow(2, 6);

		/**
		 * RIGHT_GROUP is 96 and selects both right-side views at once. The single right flags are
		 * private, so callers reach them only as this group.
		 */
		public static int RIGHT_GROUP = RIGHT$BTN | RIGHT$TV;

		public ActionBarFour(final Activity context) {
			super(context);
			// Runs after super() has already resolved the views, and makes the left button finish
			// the activity.
			context.findViewById(R.id.titlebar_left$btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.finish();
						}
					});
		}

		@Override
		protected void initViewIdMapping() {
			this.putView(LEFT$BTN, R.id.titlebar_left$btn);
			this.putView(CENTER$TV, R.id.titlebar_center$tv);
			this.putView(CENTER$IMG, R.id.titlebar_center$img);
			this.putView(RIGHT$BTN, R.id.titlebar_right$btn);
			this.putView(RIGHT$TV, R.id.titlebar_right$tv);
		}
	}

	public static final class ActionBarOne extends BaseActionBar {
		public static int LEFT$BTN = (int) Math.pow(2, 1);

		public static int CENTER$TV = (int) Math.pow(2, 2);

		public static int CENTER$IMG = (int) Math.pow(2, 3);

		/**
		 * Here 16 is used for the right button, the value ActionBarFour leaves empty.
		 */
		public static int RIGHT$BTN = (int) Math.pow(2, 4);

		public ActionBarOne(final Activity context) {
			super(context);
			context.findViewById(R.id.titlebar_left$btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.finish();
						}
					});
		}

		@Override
		protected void initViewIdMapping() {
			this.putView(LEFT$BTN, R.id.titlebar_left$btn);
			this.putView(CENTER$TV, R.id.titlebar_center$tv);
			this.putView(CENTER$IMG, R.id.titlebar_center$img);
			this.putView(RIGHT$BTN, R.id.titlebar_right$btn);
		}
	}

	public static final class ActionBarThree extends BaseActionBar {
		public static int LEFT$BTN = (int) Math.pow(2, 1);

		public static int CENTER$TV = (int) Math.pow(2, 2);

		public static int CENTER$IMG = (int) Math.pow(2, 3);

		public static int RIGHT$TV = (int) Math.pow(2, 4);

		public ActionBarThree(final Activity context) {
			super(context);
			// Unlike the other bars, the left button calls onBackPressed, so the activity's own
			// back handling applies.
			context.findViewById(R.id.titlebar_left$btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.onBackPressed();
						}
					});
		}

		@Override
		protected void initViewIdMapping() {
			this.putView(LEFT$BTN, R.id.titlebar_left$btn);
			this.putView(CENTER$TV, R.id.titlebar_center$tv);
			this.putView(CENTER$IMG, R.id.titlebar_center$img);
			this.putView(RIGHT$TV, R.id.titlebar_right$tv);
		}
	}

	public static final class ActionBarTwo extends BaseActionBar {
		private static int LEFT$BTN = (int) Math.pow(2, 1);

		private static int LEFT$TV = (int) Math.pow(2, 2);

		/**
		 * LEFT_GROUP is 6 (2|4), the left button together with its text.
		 */
		public static int LEFT_GROUP = LEFT$BTN | LEFT$TV;

		/**
		 * These two swap the order used by the other bars: CENTER$TV is 8 and CENTER$IMG is 16.
		 */
		public static int CENTER$IMG = (int) Math.pow(2, 4);
		public static int CENTER$TV = (int) Math.pow(2, 3);
		private static int RIGHT$BTN = (int) Math.pow(2, 5);

		private static int RIGHT$TV = (int) Math.pow(2, 6);

		public static int RIGHT_GROUP = RIGHT$BTN | RIGHT$TV;

		public ActionBarTwo(final Activity context) {
			super(context);
			context.findViewById(R.id.titlebar_left$btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.finish();
						}
					});
		}

		@Override
		protected void initViewIdMapping() {
			this.putView(LEFT$BTN, R.id.titlebar_left$btn);
			this.putView(LEFT$TV, R.id.titlebar_left$tv);
			this.putView(CENTER$IMG, R.id.titlebar_center$img);
			this.putView(CENTER$TV, R.id.titlebar_center$tv);
			this.putView(RIGHT$BTN, R.id.titlebar_right$btn);
			this.putView(RIGHT$TV, R.id.titlebar_right$tv);
		}
	}

	@SuppressLint("UseSparseArrays")
	public abstract static class BaseActionBar {
		/**
		 * NONE is 1, a bit no subclass assigns, so showBarType(NONE) hides every mapped view and
		 * the setters change nothing.
		 */
		public static int NONE = (int) Math.pow(2, 0);

		/**
		 * idMap maps flag to resource id and is filled by initViewIdMapping. viewMap maps flag to
		 * the resolved View and is what every setter walks.
		 */
		protected final Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
		protected final Map<Integer, View> viewMap = new HashMap<Integer, View>();
		protected final Activity context;
		protected final ViewGroup viewGroup;

		protected BaseActionBar(Activity context) {
			this.context = context;
			viewGroup = (ViewGroup) context
					.findViewById(R.id.titlebar_container);
			// The abstract hook runs inside the superclass constructor, before subclass instance
			// fields are set, so it may rely only on static values such as the flags.
			initViewIdMapping();
			for (Integer key : idMap.keySet()) {
				int id = idMap.get(key);
				// Every mapped id must exist under titlebar_container. Otherwise findViewById
				// returns null, and showBarType would throw on that entry.
				viewMap.put(key, viewGroup.findViewById(id));
			}
		}

		public void setContainerPadding() {
			// Both setters target titlebar_1, which must sit under titlebar_container. setPadding
			// takes raw pixels, not dp.
			viewGroup.findViewById(R.id.titlebar_1).setPadding(20, 0, 20, 0);
		}

		public void setBackground(int res) {
			viewGroup.findViewById(R.id.titlebar_1).setBackgroundResource(res);
		}

		protected abstract void initViewIdMapping();

		protected void putView(int flag, int id) {
			// A second putView with the same flag replaces the earlier id.
			idMap.put(flag, id);
		}

		public BaseActionBar showBarType(int flags) {
			for (Integer key : viewMap.keySet()) {
				// A key is selected when all its bits are set in flags. For example, 6 selects
				// keys 2 and 4. Every unselected view is hidden, so one call sets the whole bar.
				if ((key & flags) == key)
					viewMap.get(key).setVisibility(View.VISIBLE);
				else
					viewMap.get(key).setVisibility(View.GONE);
			}
			return this;
		}

		public BaseActionBar setOnclickListener(int flags,
				View.OnClickListener listener) {
			// Unlike showBarType, views outside flags keep their current listener.
			for (Integer key : viewMap.keySet()) {
				if ((key & flags) == key)
					viewMap.get(key).setOnClickListener(listener);
			}
			return this;
		}

		public BaseActionBar setTextSource(int flags, int src) {
			// Resolves the string resource, then hands it to the String overload.
			return setTextSource(flags, context.getResources().getString(src));
		}

		public BaseActionBar setTextSource(int flags, String src) {
			for (Integer key : viewMap.keySet()) {
				// A selected view that is not a TextView throws ClassCastException, which is
				// caught, so that flag is skipped. For example, CENTER$TV|CENTER$IMG sets text
				// only on the text view.
				if ((key & flags) == key)
					try {
						((TextView) viewMap.get(key)).setText(src);
					} catch (Exception e) {
					}
			}
			return this;
		}

		public BaseActionBar setImageSource(int flags, int src) {
			for (Integer key : viewMap.keySet()) {
				// The same skip applies here: selected views that are not ImageViews are passed
				// over, so a mixed mask changes only the images.
				if ((key & flags) == key)
					try {
						((ImageView) viewMap.get(key)).setImageResource(src);
					} catch (Exception e) {
					}
			}
			return this;
		}
	}

}
