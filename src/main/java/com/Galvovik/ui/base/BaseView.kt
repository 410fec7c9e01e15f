/*
 * Empty marker interface that bounds which view types a BasePresenter may attach.
 */
package com.Galvovik.ui.base

interface BaseView
