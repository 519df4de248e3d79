/*
 * Feeds the station screen's list: each row is a StationDetailsRowView built for its position with
 * the adapter's brand and click listener, then filled from the model at that position. The model
 * list is kept by reference, so changes to it appear once the list view is told its data changed.
 */
package com.solbetor.finder.ui.lists.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbetor.finder.interfaces.IStationDetailsScreenClickListener;
import com.solbetor.finder.objects.models.StationDetailsAdapterModel;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.lists.views.StationDetailsRowView;

import java.util.ArrayList;

/**
 * The rows of the station screen, one StationDetailsRowView per model. Rows are built fresh for
 * each position.
 */
public class StationDetailsAdapter extends BaseAdapter {

    private final StandardActivity activity;
    private final ArrayList<StationDetailsAdapterModel> models;
    private final IStationDetailsScreenClickListener clickListener;
    private final int brand;

    public StationDetailsAdapter(StandardActivity activity, ArrayList<StationDetailsAdapterModel> models,
            IStationDetailsScreenClickListener clickListener, int brand) {
        this.activity = activity;
        this.models = models;
        this.clickListener = clickListener;
        this.brand = brand;
    }

    @Override
    public int getCount() {
        // A null model list counts as empty, so the list shows no rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they are not stable when models are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationDetailsRowView row = new StationDetailsRowView(position, brand, clickListener, activity);
        row.update(models.get(position));
        return row;
    }
}
