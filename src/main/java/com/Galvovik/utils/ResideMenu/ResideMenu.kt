package com.Galvovik.utils.ResideMenu

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Side menu that sits between the activity's decor view and its content. Opening it shrinks the
 * content and moves it aside, showing the menu behind it. Swiping is not supported, so the menu
 * opens and close only from code or by tapping the shrunk content.
 *
 * Only the left menu is made; the app passes -1 (none) for rightMenuLayoutId.
 */
class ResideMenu(context: Context, leftMenuLayoutId: Int, rightMenuLayoutId: Int) : FrameLayout(context) {

    interface OnMenuListener {
        fun openMenu()
        fun closeMenu()
    }

    val leftMenuView: View = LayoutInflater.from(context).inflate(leftMenuLayoutId, this, false)
    private lateinit var content: View
    private var menuListener: OnMenuListener? = null
    private var scaleValue = 0.5f
    private var opened = false
    private val hitRect = Rect()

    init {
        // The menu is drawn behind the content and stays gone while closed, so it gets no touches.
        leftMenuView.visibility = View.GONE
        addView(leftMenuView)
    }

    /**
     * Moves the activity's content into this view and puts this view in its place in the decor
     * view. Call after setContentView.
     */
    fun attachToActivity(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        content = decor.getChildAt(0)
        // The window background is drawn by the decor view, so the content gets its own copy to
        // stay opaque over the menu when shrunk.
        val a = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        content.background = a.getDrawable(0)
        a.recycle()
        decor.removeViewAt(0)
        addView(content)
        decor.addView(this, 0)
    }

    fun setMenuListener(listener: OnMenuListener) {
        menuListener = listener
    }

    /**
     * Scale of the content while a menu is open, e.g. 0.8f.
     */
    fun setScaleValue(scale: Float) {
        scaleValue = scale
    }

    /**
     * Swiping is never supported, so there is nothing to disable.
     */
    fun setSwipeDirectionDisable(direction: Int) {
    }

    /**
     * No views are ever ignored, because swiping is not supported.
     */
    fun clearIgnoredViewList() {
    }

    /**
     * Opens the left menu, the only one there is.
     */
    fun openMenu(direction: Int) {
        leftMenuView.visibility = View.VISIBLE
        // A pivot beyond the right edge makes the shrunk content move right, beside the menu.
        content.pivotX = content.width * 2f
        content.pivotY = content.height / 2f
        content.scaleX = scaleValue
        content.scaleY = scaleValue
        opened = true
        menuListener?.openMenu()
    }

    fun closeMenu() {
        content.scaleX = 1f
        content.scaleY = 1f
        leftMenuView.visibility = View.GONE
        opened = false
        menuListener?.closeMenu()
    }

    /**
     * While a menu is open, a touch down on the shrunk content closes the menu and is consumed.
     * Every other event is dispatched to the menu and the content as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (opened && ev.action == MotionEvent.ACTION_DOWN) {
            // getHitRect gives the content's bounds after scaling.
            content.getHitRect(hitRect)
            if (hitRect.contains(ev.x.toInt(), ev.y.toInt())) {
                closeMenu()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
