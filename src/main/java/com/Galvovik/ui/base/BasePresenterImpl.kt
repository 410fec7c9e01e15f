package com.Galvovik.ui.base

open class BasePresenterImpl<V: BaseView> : BasePresenter<V> {
    /**
     * Null while detached. The private setter means only attachView and detachView change it, so
     * subclasses reach the view through safe calls.
     */
    protected var view: V? = null
        @JvmName("view") get
        private set

    // The same view in the form some presenters call.
    protected fun getView(): V? = view

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }
}
