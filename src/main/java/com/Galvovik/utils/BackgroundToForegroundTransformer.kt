package com.Galvovik.utils

import android.support.v4.view.ViewPager
import android.view.View

// Page transformer that grows a page from half size to full size as it comes to the front.
class BackgroundToForegroundTransformer : ViewPager.PageTransformer {

    /**
     * position is 0 for the front page and -1 or 1 for its neighbours. Pages further away stay
     * at half size.
     */
    override fun transformPage(page: View, position: Float) {
        val scale = (0.5f + 0.5f * (1f - Math.abs(position))).coerceIn(0.5f, 1f)
        page.pivotX = page.width / 2f
        page.pivotY = page.height / 2f
        page.scaleX = scale
        page.scaleY = scale
    }
}
