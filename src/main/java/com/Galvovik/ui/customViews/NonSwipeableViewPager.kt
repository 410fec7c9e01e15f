package com.Galvovik.ui.customViews

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// ViewPager whose pages can only be changed from code; touch swiping is ignored.
class NonSwipeableViewPager: ViewPager {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    /**
     * Never intercepting leaves touches to the page's child views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * The pager consumes no touch, so only code can change pages.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }


}
