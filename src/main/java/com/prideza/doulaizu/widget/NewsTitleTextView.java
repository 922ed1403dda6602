/*
 * A centred title tab whose text switches between a normal and a selected colour; when selected,
 * it also draws a bar under the text. The bar's offsets are given in dp and scaled by the screen
 * density, which is read once at construction.
 */
package com.prideza.doulaizu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public class NewsTitleTextView extends TextView {
    private int textColorNormal;
    private int textColorSelect;
    private int horizontalineColor;
    private float screen_density;

    public NewsTitleTextView(Context context) {
        super(context);
        init(context);
    }

    public NewsTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setColor(Color.BLACK, Color.RED);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_density = dm.density;
    }

    public void setColor(int normalColor, int selectColor) {
        this.textColorNormal = normalColor;
        this.textColorSelect = selectColor;
        // The underline always takes the selected text colour.
        this.horizontalineColor = selectColor;
    }

    private boolean isSelected = false;

    public void setNormal() {
        setTextColor(textColorNormal);
        isSelected = false;
        // invalidate makes dispatchDraw run again, which removes or adds the bar.
        this.invalidate();
    }


    public void setSelect() {
        setTextColor(textColorSelect);
        isSelected = true;
        this.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bar is drawn after super, so it sits on top of the text.
        if (isSelected) {
            Paint paint = new Paint();
            paint.setColor(horizontalineColor);
            paint.setStyle(Paint.Style.FILL);
            // The bar spans the middle three fifths of the width, from 5dp to 3dp above the
            // bottom. For example, with width 100, height 40 and density 2, the code gives l=20,
            // r=80, t=30 and b=34.
            int l = getWidth() / 5;
            int t = getHeight() - (int) (5 * screen_density);
            int r = getWidth() - l;
            int b = getHeight() - (int) (3 * screen_density);
            canvas.drawRect(l, t, r, b, paint);
        }
    }

}
