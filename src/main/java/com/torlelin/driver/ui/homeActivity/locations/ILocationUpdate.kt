/*
 * Callback interface that receives each new Location as it changes.
 */
package com.torlelin.driver.ui.homeActivity.locations

import android.location.Location

interface ILocationUpdate {
    fun onLocationChanged(location: Location)
}
