/*
 * Shows a finishing screen whose text comes from the "finish_message" argument, and leaves the
 * screen through the activity's back handling when the play area is tapped.
 */
package com.Galvovik.ui.homeActivity.fragment.congrats

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R

class CongratsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_congrats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no arguments bundle was set, the resulting exception is caught and printed, and the
        // layout's own text stays in place.
        try {
            this.view!!.findViewById<TextView>(R.id.tvText).text =
                arguments!!.getString("finish_message")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.view!!.findViewById<RelativeLayout>(R.id.rlPlay).setOnClickListener {
            // A tap on rlPlay acts the same as pressing Back.
            activity!!.onBackPressed()
        }

    }
}
