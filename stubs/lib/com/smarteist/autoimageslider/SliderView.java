// Small working replacement for SliderView of the "autoimageslider" library (com.smarteist),
// which no registry here serves: the members the app calls, own code.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows one page of its adapter at a time, with a row of dots at the bottom marking the current
 * page. After startAutoCycle it moves to the next page every scrollTimeInSec seconds: direction 0
 * goes right, 1 goes left, 2 goes back and forth.
 */
public class SliderView extends FrameLayout {
    private final FrameLayout page;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private int position = 0;
    private int direction = 0;
    private boolean forward = true;
    private boolean cycling = false;
    private int scrollTimeInSec = 2;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            next();
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dots, params);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        refresh();
    }

    /** Pages and dots change without animation here. */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        this.selectedColor = color;
        colorDots();
    }

    public void setIndicatorUnselectedColor(int color) {
        this.unselectedColor = color;
        colorDots();
    }

    public void setScrollTimeInSec(int seconds) {
        this.scrollTimeInSec = seconds;
    }

    /** Turns pages only while on screen: from here if attached, else from onAttachedToWindow. */
    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        if (isAttachedToWindow()) {
            handler.postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    /** Moves one page on in the set direction. */
    void next() {
        int count = count();
        if (count < 2) {
            return;
        }
        if (direction == 2) {
            if (position >= count - 1) {
                forward = false;
            } else if (position <= 0) {
                forward = true;
            }
            position += forward ? 1 : -1;
        } else if (direction == 1) {
            position = (position - 1 + count) % count;
        } else {
            position = (position + 1) % count;
        }
        refresh();
    }

    /** Builds and binds the current page again from the adapter, and redraws the dots. */
    void refresh() {
        page.removeAllViews();
        int count = count();
        if (dots.getChildCount() != count) {
            dots.removeAllViews();
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
                params.setMargins(dp(3), 0, dp(3), 0);
                dots.addView(dot, params);
            }
        }
        if (count == 0) {
            return;
        }
        if (position >= count) {
            position = 0;
        }
        bind(adapter);
        colorDots();
    }

    private <VH extends SliderViewAdapter.ViewHolder> void bind(SliderViewAdapter<VH> adapter) {
        VH holder = adapter.onCreateViewHolder(page);
        adapter.onBindViewHolder(holder, position);
        page.addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void colorDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? selectedColor : unselectedColor);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
