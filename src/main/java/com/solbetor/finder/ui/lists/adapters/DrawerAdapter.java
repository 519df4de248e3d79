/*
 * Backs the navigation drawer list with DrawerRowModel entries. Each getView call first rewrites
 * the model's badge, taking the text from global vars and the visibility from DrawerController. It
 * then builds or rebinds a DrawerRowView, tags it with the model's extra and attaches the shared
 * click listener. While rendering, it records where the deals, more and messages rows sit, for the
 * public getters. updateIconOnRow swaps an icon in the matching model, copies it into
 * DrawerController's static list at the same index and refreshes the list.
 */
package com.solbetor.finder.ui.lists.adapters;

import BradeVik.ViewStyler;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.solbetor.finder.controllers.DrawerController;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.drawer.DrawerArrayList;
import com.solbetor.finder.objects.models.drawer.DrawerRowModel;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.lists.views.DrawerRowView;

public class DrawerAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Decides for each row id whether its badge is shown.
     */
    private DrawerController drawerController;
    private DrawerArrayList drawerRowModelList;
    private final StandardActivity standardActivity;
    private final View.OnClickListener onClickListener;
    /**
     * Stays -1 until that row has been rendered by getView; after that it holds the row's position
     * plus one.
     */
    private int dealsButtonIndex = -1;
    private int moreButtonIndex = -1;
    private int messagesButtonIndex = -1;

    public DrawerAdapter(DrawerController drawerController, DrawerArrayList drawerRowModelList,
            StandardActivity standardActivity, View.OnClickListener onClickListener) {
        this.drawerController = drawerController;
        this.drawerRowModelList = drawerRowModelList;
        this.standardActivity = standardActivity;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return (drawerRowModelList == null) ? 0 : drawerRowModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerRowModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerRowView returnView = (DrawerRowView) convertView;

        // The model itself is rewritten on every bind, so badge changes in the global vars show up
        // after notifyDataSetChanged.
        DrawerRowModel drawerRowModel = updateBadgeOnRow((DrawerRowModel) getItem(position));

        if (returnView == null) {

            DrawerRowView drawerRow = new DrawerRowView(standardActivity, drawerRowModel);
            // The tag is set on both paths so a recycled view never keeps the previous row's
            // extra.
            drawerRow.setTag(drawerRowModel.getExtra());
            drawerRow.addToView();
            ViewStyler.styleView(drawerRow);

            returnView = drawerRow;
        } else {
            returnView.updateView(drawerRowModel);
            returnView.setTag(drawerRowModel.getExtra());
        }

        setButtonIndex(drawerRowModel.getId(), position);
        // The same listener is attached to every row.
        returnView.setOnClickListener(onClickListener);

        return returnView;
    }

    // remembers the list position of the deals, more and messages buttons
    private void setButtonIndex(int id, int position) {
        switch (id) {
        case AppSections.DEALS:
            // Stored as position + 1, so a deals row at position 0 records 1.
            setDealsButtonIndex(position + 1);
            break;

        case AppSections.MORE:
            setMoreButtonIndex(position + 1);
            break;

        case AppSections.MESSAGES:
            setMessagesButtonIndex(position + 1);
            break;
        }
    }

    /**
     * Changes the given model in place and returns that same object.
     */
    public DrawerRowModel updateBadgeOnRow(DrawerRowModel drawerRowModel) {
        String badgeText = getBadgeText(drawerRowModel.getId());

        drawerRowModel.setBadgeText(badgeText);

        // check to see if the row should be badged.
        drawerRowModel.setShowBadge(drawerController.shouldRowShowBadge(drawerRowModel.getId()));

        return drawerRowModel;
    }

    public void updateIconOnRow(int id, String url, StateListDrawable iconDrawable) {
        // A row matches only when both its id and its image URL are equal to the arguments.
        int rowIndex = getIndexForId(id, url);

        if (rowIndex > -1) {
            DrawerRowModel drawerRowModel = drawerRowModelList.get(rowIndex);
            drawerRowModel.setImageDrawable(iconDrawable);
            drawerRowModelList.set(rowIndex, drawerRowModel);

            // The copy goes to the same index in the controller's static list, and only when that
            // list exists and is long enough.
            if (DrawerController.drawerRowModelList != null && rowIndex < DrawerController.drawerRowModelList.size()) {
                DrawerController.drawerRowModelList.set(rowIndex, drawerRowModel);
            }

            notifyDataSetChanged();
        }
    }

    private int getIndexForId(int id, String url) {

        for (int i = 0; i < drawerRowModelList.size(); i++) {
            DrawerRowModel drawerRowModel = drawerRowModelList.get(i);
            // Rows checked before a match must have a non-null image URL, since equals is called
            // on it.
            if (drawerRowModel.getId() == id && drawerRowModel.getImageUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    private String getBadgeText(int id) {
        // More and messages both read the more badge text.
        if (id == AppSections.MORE) {
            return standardActivity.getGBApplication().getGlobalVars().getMoreBadgeText();
        } else if (id == AppSections.MESSAGES) {
            return standardActivity.getGBApplication().getGlobalVars().getMoreBadgeText();
        } else if (id == AppSections.DEALS) {
            // Other sections fall through to empty badge text.
            return standardActivity.getGBApplication().getGlobalVars().getDealsBadgeText();
        }
        return "";
    }

    /**
     * Neither notifies the list nor resets the recorded button indexes; the caller must trigger a
     * refresh.
     */
    public void setDrawerRowModelList(DrawerArrayList drawerRowModelList) {
        this.drawerRowModelList = drawerRowModelList;
    }

    public int getDealsButtonIndex() {
        return dealsButtonIndex;
    }

    public void setDealsButtonIndex(int dealsButtonIndex) {
        this.dealsButtonIndex = dealsButtonIndex;
    }

    public int getMoreButtonIndex() {
        return moreButtonIndex;
    }

    public void setMoreButtonIndex(int moreButtonIndex) {
        this.moreButtonIndex = moreButtonIndex;
    }

    public int getMessagesButtonIndex() {
        return messagesButtonIndex;
    }

    public void setMessagesButtonIndex(int messagesButtonIndex) {
        this.messagesButtonIndex = messagesButtonIndex;
    }
}
