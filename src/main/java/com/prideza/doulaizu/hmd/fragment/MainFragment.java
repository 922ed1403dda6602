/*
 * Builds the home screen: a banner pager fed from the settings JSON in Const.Setting, a blackboard
 * image with three day counts painted onto it, a rolling LED headline strip loaded over HTTP, and
 * five shortcut buttons that open feature activities. onCreateView inflates the layout, wires the
 * buttons, builds the banner adapter and paints the blackboard once. Each onResume fetches the LED
 * list again. On reply it starts a timer that shows the next entry every 7 seconds on the UI
 * thread, and onPause cancels that timer. The LED JSON, the entry index and the timer are fields
 * shared by the response handler, the timer task and the lifecycle methods.
 */
package com.prideza.doulaizu.hmd.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.prideza.doulaizu.Api;
import com.prideza.doulaizu.Const;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;
import com.prideza.doulaizu.hmd.WeiZhangActivity;
import com.prideza.doulaizu.hmd.blacklist.BaoXianActivity;
import com.prideza.doulaizu.hmd.blacklist.DiucheActivity;
import com.prideza.doulaizu.hmd.blacklist.HmdActivity;
import com.prideza.doulaizu.hmd.blacklist.MingluListActivity;
import com.prideza.doulaizu.hmd.chat.LoginActivity;
import com.prideza.doulaizu.model.BannerItem;
import com.prideza.doulaizu.task.ImageTask;
import com.prideza.doulaizu.utils.Utils;
import com.prideza.doulaizu.utils.ViewReader;
import com.prideza.libs.ui.img.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends $BaseFragment implements View.OnClickListener {
	private ViewReader viewReader;
	private BannerPagerAdapter pagerAdapter;
	private View rootView;
	private AutoScrollViewPager rent_viewpager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		viewReader = new ViewReader(rootView);
		viewReader.setOnclick(this, R.id.button_black, R.id.button_weizhang,
				R.id.button_chexian, R.id.button_minglu, R.id.button_baobei);
		// init and setBlackboard both reach views through viewReader or rootView, so they must run
		// after those fields are set just above.
		init();

		setBlackboard();
		return rootView;
	}

	/**
	 * Missing count keys give empty strings from optString, so that line of the blackboard is
	 * simply left blank. The cast assumes the image_blackboard resource is a bitmap drawable.
	 */
	private void setBlackboard() {
		Drawable blackboardBg = getResources().getDrawable(
				R.drawable.image_blackboard);
		Bitmap bitmap = drawTextAtBitmap(
				((BitmapDrawable) blackboardBg).getBitmap(),
				Const.Setting.optString("hmd_day_count"),
				Const.Setting.optString("wz_day_count"),
				Const.Setting.optString("bx_day_count"));

		ImageView image = (ImageView) rootView
				.findViewById(R.id.image_blackboard);
		image.setImageBitmap(bitmap);
	}

	/**
	 * Sizes and positions scale with the source bitmap, so text lands in the same place at any
	 * density. For example, with w=760 and h=900: ts=38, y1=900*41/90=410, y2=410+38*27/20=461,
	 * y3=512. Lines one and two start at x=390 and line three at x=410.
	 */
	private Bitmap drawTextAtBitmap(Bitmap bitmap, String t1, String t2,
			String t3) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int ts = w / 20;
		int y1 = h * 41 / 90;
		int y2 = y1 + ts * 27 / 20;
		int y3 = y2 + ts * 27 / 20;
		// Text is drawn onto a new ARGB_8888 bitmap of the same size with the source copied in,
		// because a Canvas needs a mutable bitmap to draw on.
		Bitmap newbit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setColor(Color.parseColor("#99ee1100"));
		paint.setTextSize(ts);
		canvas.drawText(t1, w * 39 / 76, y1, paint);
		canvas.drawText(t2, w * 39 / 76, y2, paint);
		canvas.drawText(t3, w * 41 / 76, y3, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();
		return newbit;
	}

	/**
	 * ledJson is replaced by every successful LED reply and read on each timer tick, so a tick
	 * always shows entries from the latest reply.
	 */
	private JSONObject ledJson;
	private Timer timer1;
	/**
	 * Starts at -1 so the first tick's increment shows entry 0.
	 */
	private int current = -1;

	/**
	 * Also sets the strip's click listener on every call. The listener reads the link that the
	 * timer task stores as the view's tag.
	 */
	private void getLedList() {
		viewReader.getView(R.id.container_led_roll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						// Before the first tick the tag is null, and links without an http prefix
						// are ignored, so such taps do nothing.
						if (tag != null) {
							String link = ((String) tag);
							if (link.startsWith("http")) {
								MobclickAgent.onEvent(getActivity(),
										"main_click_HOT");
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										WebViewActivity.class);
								intent.putExtra("url_page", link);
								startActivity(intent);
							}
						}
					}
				});
		String api = Api.ledList();

		AsyncHttpClient client = new AsyncHttpClient();
		// Failures are ignored, so the LED container keeps whatever visibility it already had.
		client.get(getActivity(), api, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {

					// A reply that is not valid JSON throws here, before the container is made
					// visible, and lands in the outer catch.
					ledJson = new JSONObject(responseString);
					viewReader.getView(R.id.container_led).setVisibility(
							View.VISIBLE);
					// A reply from an earlier resume's request replaces its timer, and one that comes
					// after onPause starts none, since nothing would cancel it.
					if (timer1 != null)
						timer1.cancel();
					if (!isResumed())
						return;
					// Show the next LED entry every 7 seconds, fading it in and out
					timer1 = new Timer(false);
					// A first delay of 0 shows an entry at once, then again every 7000 ms.
					timer1.schedule(new TimerTask() {

						@Override
						public void run() {
							// TimerTask runs on the Timer's own thread, so every view change is
							// posted to the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONArray list = ledJson
												.getJSONArray("list");
										// An empty list has no entry to show.
										if (list.length() == 0)
											return;
										// Wraps around the list. With 3 entries the index runs -1
										// → 0, 1, 2, 0, and so on.
										current = (current + 1)
												% list.length();
										JSONObject json = list
												.getJSONObject(current);

										String link = json
												.optString("led_link");
										String lable = json
												.optString("led_lable");
										String title = json
												.optString("led_title");
										viewReader
												.getView(
														R.id.container_led_roll)
												.setTag(link);
										((TextView) viewReader
												.getView(R.id.led_roll_lable))
												.setText(lable);
										((TextView) viewReader
												.getView(R.id.led_roll_title))
												.setText(title);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The fade-in plays even if reading the entry threw, which
									// replays the previous text.
									YoYo.AnimationComposer animationComposer = YoYo
											.with(Techniques.FadeInUp)
											.onEnd(new YoYo.AnimatorCallback() {
												@Override
												public void call(
														Animator animator) {
													// The fade-out starts 4500 ms after the fade-in
													// ends, so the entry leaves before the next 7 s tick
													// brings in another.
													new Handler()
															.postDelayed(
																	new Runnable() {
																		public void run() {
																			YoYo.with(Techniques.FadeOutUp)
																					.playOn(viewReader
																							.getView(R.id.container_led_roll));
																		}
																	}, 4500);
												}
											});
									animationComposer.playOn(viewReader
											.getView(R.id.container_led_roll));
								}
							});
						}
					}, 0, 7 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches the list on every resume, so entries stay current after returning to this
		// screen.
		getLedList();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer1 != null) {
			timer1.cancel();
			// Cleared so a later reply has no stale timer to cancel.
			timer1 = null;
		}
	}

	private void init() {
		rent_viewpager = (AutoScrollViewPager) viewReader
				.getView(R.id.rent_viewpager);
		rent_viewpager.setBorderAnimation(true);

		rent_viewpager.setCycle(true);
		// Cycling pager scrolling every 5000 ms. setInterval below sets the same 5000 ms interval.
		rent_viewpager.startAutoScroll(5 * 1000);

		rent_viewpager.setInterval(5000);

		WindowManager wm = (WindowManager) this.getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();

		// The banner takes 8/28 of the display height. For example, on a 1120 px tall display it
		// is 320 px.
		rent_viewpager.getLayoutParams().height = 8 * height / 28;

		JSONArray jsonList = Const.Setting.optJSONArray("banner");
		List<BannerItem> list = BannerItem.parse(jsonList);
		pagerAdapter = new BannerPagerAdapter(getActivity(), list);
		rent_viewpager.setAdapter(pagerAdapter);
		rent_viewpager.setOnPageChangeListener(pagerAdapter);
	}

	/**
	 * Serves one prebuilt ImageView per banner and doubles as the page listener that moves the
	 * selected dot. imageList, bannerList and dotList are filled in the same order, so index i
	 * means the same banner in each.
	 */
	private final class BannerPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		private final List<ImageView> imageList = new ArrayList<ImageView>();
		private final List<BannerItem> bannerList;
		private Context context;
		private final List<View> dotList = new ArrayList<View>();

		public BannerPagerAdapter(Context context, List<BannerItem> list) {
			super();
			this.context = context;
			bannerList = list;
			// Image views are built before the dots. Both loops walk bannerList in order, so each
			// dot index matches its page.
			initBanner();
			initDot();
		}

		private void initDot() {
			LinearLayout dotContainer = (LinearLayout) rootView
					.findViewById(R.id.viewpager_dot_container);
			// The container's first child from the layout is used as a template for the dots'
			// layout params. The container needs at least one child, and that child stays in
			// place.
			android.view.ViewGroup.LayoutParams params = dotContainer
					.getChildAt(0).getLayoutParams();
			for (int i = 0; i < bannerList.size(); i++) {
				BannerItem banner = bannerList.get(i);
				ImageView image = new ImageView(context);
				image.setImageResource(R.drawable.img_dot_selector);
				image.setLayoutParams(params);
				image.setTag(banner);
				dotContainer.addView(image);
				dotList.add(image);
				image.setSelected(i == 0);
			}
		}

		private void initBanner() {
			// Collects URLs parallel to imageList so ImageTask can load image i into view i.
			List<String> images = new ArrayList<String>();
			for (BannerItem banner : bannerList) {
				images.add(banner.getImageUrl());
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(banner);
				imageList.add(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up the banner by the pager's current position rather than by the
						// clicked view's tag, then opens its link in the web view.
						BannerItem poster = pagerAdapter.getItem(rent_viewpager
								.getCurrentItem());
						MobclickAgent.onEvent(getActivity(), "main_click_BANNER");
						Intent intent = new Intent();
						intent.setClass(getActivity(), WebViewActivity.class);
						intent.putExtra("url_page", poster.getLinkUrl());
						startActivity(intent);

					}
				});
			}
			// The custom Executor hands the task's runnable to Utils.run instead of an AsyncTask
			// pool.
			new ImageTask(getActivity(), images, imageList).executeOnExecutor(
					new Executor() {
						public void execute(Runnable runnable) {
							Utils.run(runnable);
						}
					});
		}

		public BannerItem getItem(int position) {
			return bannerList.get(position);
		}

		@Override
		public int getCount() {
			// Equals the banner count, since initBanner makes one view per banner.
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are cached for the adapter's life. Destroying a page only detaches its view,
			// and instantiating adds the same instance back, which is also the key that
			// isViewFromObject compares.
			container.removeView(imageList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = imageList.get(position);
			container.addView(image);
			return image;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Selects only the dot whose index equals the new page and clears all others.
			for (int i = 0; i < dotList.size(); i++) {
				dotList.get(i).setSelected(i == index);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_weizhang:
			// Only the violation screen requires login. Without a logged-in user it opens the
			// login screen instead and records no event.
			if (Const.LoginUser == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				MobclickAgent.onEvent(getActivity(), "main_click_weizhang");
				Intent intent = new Intent(getActivity(), WeiZhangActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.button_black:
			// Each other shortcut logs a Umeng event and then opens its activity, with no login
			// check.
			MobclickAgent.onEvent(getActivity(), "main_click_hmd");
			Intent intent = new Intent(getActivity(), HmdActivity.class);
			startActivity(intent);
			break;
		case R.id.button_chexian:
			MobclickAgent.onEvent(getActivity(), "main_click_chexian");
			Intent intent3 = new Intent(getActivity(), BaoXianActivity.class);
			startActivity(intent3);
			break;
		case R.id.button_minglu:
			MobclickAgent.onEvent(getActivity(), "main_click_minglu");
			Intent intent1 = new Intent(getActivity(), MingluListActivity.class);
			startActivity(intent1);
			break;
		case R.id.button_baobei:
			MobclickAgent.onEvent(getActivity(), "main_click_diuche");
			Intent intent2 = new Intent(getActivity(), DiucheActivity.class);
			startActivity(intent2);
			break;
		}
	}

}
