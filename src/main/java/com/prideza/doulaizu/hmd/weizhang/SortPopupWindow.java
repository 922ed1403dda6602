/*
 * Builds a popup of four sort buttons, all reporting to one click listener supplied by the caller,
 * sized to half the screen width plus 50 pixels. A touch released on the root above the pop_layout
 * panel closes it, and setIndex highlights the button for the current sort order.
 */
package com.prideza.doulaizu.hmd.weizhang;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prideza.doulaizu.hmd.R;

/** 
 * pop_peccsortdialog
 */
public class SortPopupWindow extends PopupWindow {
	
	/**
	 * Inflated content, kept so setIndex can still find the buttons after construction.
	 */
	private View root;
	
	public SortPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		root = inflater.inflate(R.layout.pop_peccsortdialog, null);
		// 设置按钮监听
		root.findViewById(R.id.button_sort_all)
			.setOnClickListener(itemsOnClick);
		root.findViewById(R.id.button_sort_times)
				.setOnClickListener(itemsOnClick);
		root.findViewById(R.id.button_sort_fine)
				.setOnClickListener(itemsOnClick);
		root.findViewById(R.id.button_sort_score)
				.setOnClickListener(itemsOnClick);
		
        // The default display's width in pixels; a 1080-pixel screen makes the popup 590 pixels
        // wide.
        int widthView = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View  
		this.setContentView(root);
		// 设置弹出窗体的宽  
		this.setWidth(widthView/2+50);
		// 设置弹出窗体的高  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击  
		this.setFocusable(true);
		// 设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个透明的ColorDrawable  
		ColorDrawable dw = new ColorDrawable(0);  
		// 设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);
		// root添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
		root.setOnTouchListener(new View.OnTouchListener() {  
  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
  
				// Top of the visible panel within root; the touch y uses root's coordinates, so a
				// smaller y lies above the panel.
				int height = root.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {  
					if (y < height) {  
						SortPopupWindow.this.dismiss();  
					}  
				}  
				// Returns false so the touch is not consumed here and normal view handling still
				// runs.
				return false;  
			}  
		});		
	}

	/**
	 * order must not be null. All four buttons are cleared first, so at most one stays
	 * highlighted: "" marks all, "W" times, "F" fine and "M" score, while any other value leaves
	 * none highlighted.
	 */
	public void setIndex(String order) {
		// 高亮当前排序方式对应的按钮  
		root.findViewById(R.id.button_sort_all)
				.setBackgroundResource(android.R.color.transparent);  
		root.findViewById(R.id.button_sort_times)
				.setBackgroundResource(android.R.color.transparent);  
		root.findViewById(R.id.button_sort_fine)
				.setBackgroundResource(android.R.color.transparent);  
		root.findViewById(R.id.button_sort_score)
				.setBackgroundResource(android.R.color.transparent);  
		if(order.equals(""))
			root.findViewById(R.id.button_sort_all)
					.setBackgroundResource(R.color.app_color_line);  
		else if(order.equals("W"))
			root.findViewById(R.id.button_sort_times)
					.setBackgroundResource(R.color.app_color_line);  
		else if(order.equals("F"))
			root.findViewById(R.id.button_sort_fine)
					.setBackgroundResource(R.color.app_color_line);  
		else if(order.equals("M"))
			root.findViewById(R.id.button_sort_score)
					.setBackgroundResource(R.color.app_color_line);  
	}
	
	
}
