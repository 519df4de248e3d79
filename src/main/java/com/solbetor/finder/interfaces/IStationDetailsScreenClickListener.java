/*
 * Lets a station screen row report a click with its model and view.
 */
package com.solbetor.finder.interfaces;

import android.view.View;

import com.solbetor.finder.objects.models.StationDetailsAdapterModel;

public interface IStationDetailsScreenClickListener {

    void onRowClicked(StationDetailsAdapterModel model, View view);
}
