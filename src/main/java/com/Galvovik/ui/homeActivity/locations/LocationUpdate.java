/*
 * Callback that delivers a new Location together with an integer accuracy value.
 */
package com.Galvovik.ui.homeActivity.locations;

import android.location.Location;

public interface LocationUpdate {
    void onLocationChanged(Location location, int accuracy);
}
