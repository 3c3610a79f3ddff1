/*
 * A ViewPager that, when the child under a horizontal drag is a TouchImageView, asks that image
 * whether it can still pan by -dx. A zoomed image therefore scrolls inside itself before the pager
 * turns the page; other views keep ViewPager's own test.
 */
package com.talleno.micevacation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            // a zoomed image decides itself whether it can still pan in this direction
			return ((TouchImageView) v).canScrollImageHorizontally(-dx);
       
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
