/*
 * Declares one callback, openFragment, that receives a Store item.
 */
package com.Galvovik.ui.homeActivity.interfaces

import com.Galvovik.models.app.store.Store

interface OpenWebView{
    fun openFragment(quizItem : Store)
}
