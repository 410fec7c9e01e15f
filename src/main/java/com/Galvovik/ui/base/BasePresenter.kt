/*
 * Contract for presenters that hold a view between attachView and detachView.
 */
package com.Galvovik.ui.base

interface BasePresenter<V : BaseView> {
    fun attachView(view: V)
    fun detachView()
}
