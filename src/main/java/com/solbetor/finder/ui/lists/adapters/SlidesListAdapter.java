/*
 * Supplies SlideView pages to MixedListAdapter, which keeps an object list and a view list indexed
 * alike. Each createView builds a new SlideView, and the preload count comes from app settings
 * capped at the number of slides. updateObjectList nulls cached views whose schedule id was
 * updated but keeps the rest. removeSlidesWithScheduleIds deletes matching slides and their views
 * at the same index.
 */
package com.solbetor.finder.ui.lists.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.solbetor.finder.R;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.slides.SlideView;
import com.solbetor.finder.utils.MixedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlidesListAdapter extends MixedListAdapter<Slide> {

    private int viewsToPreload = 0;
    private StandardActivity standardActivity;

    public SlidesListAdapter(List<Slide> objectList, StandardActivity standardActivity) {
        super(objectList, standardActivity);
        this.standardActivity = standardActivity;
        viewsToPreload = standardActivity.getGBApplication().getAppSettings().getNumberOfSlidesToPreload();
        initializeAdapter();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        SlideView slideView = new SlideView((Slide) getItem(position), standardActivity);
        slideView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        return slideView;
    }

    @Override
    public int numberOfInitialViewsToPreload() {
        // For example, a setting of 5 with 3 slides preloads 3.
        return viewsToPreload < getObjectList().size() ? viewsToPreload : getObjectList().size();
    }

    @Override
    public void setObjectList(List<Slide> objectList) {
        // Replacing the list drops every cached view, unlike updateObjectList, which keeps the
        // views that do not match.
        getViewList().clear();
        super.setObjectList(objectList);
    }

    public void updateObjectList(List<Slide> objectList, ArrayList<Integer> updatedScheduleIdList) {
        List<View> viewList = getViewList();

        for (int i = 0; i < updatedScheduleIdList.size(); i++) {
            int updatedScheduleId = updatedScheduleIdList.get(i);
            for (int j = 0; j < viewList.size(); j++) {
                SlideView slideView = (SlideView) viewList.get(j);
                // Empty slots and views without a schedule id tag are skipped.
                if (slideView == null || slideView.getTag(R.id.slide_schedule_id) == null) {
                    continue;
                }

                // The tag is parsed from its string form, so it must hold integer text.
                int viewScheduleId = Integer.parseInt(slideView.getTag(R.id.slide_schedule_id).toString());
                if (viewScheduleId == updatedScheduleId) {
                    // Nulled instead of removed, so view indexes stay aligned with the object
                    // list.
                    viewList.set(j, null);
                }
            }
        }

        setViewList(viewList);
        // Calls the superclass method directly, skipping this class's override that would clear
        // all cached views.
        super.setObjectList(objectList);
    }

    public void removeSlidesWithScheduleIds(ArrayList<Integer> scheduleIdList) {
        List<View> viewList = getViewList();
        List<Slide> objectList = getObjectList();

        for (Integer scheduleId : scheduleIdList) {
            for (int i = 0; i < objectList.size(); i++) {
                if (objectList.get(i).getSlideScheduleId() == scheduleId) {
                    objectList.remove(i);
                    // The view list can be shorter than the object list, so a view is removed only
                    // when one exists at that index.
                    if (i < viewList.size()) {
                        viewList.remove(i);
                    }
                    // The next slide has moved into this index, so it is checked next.
                    i--;
                }
            }
        }
        setViewList(viewList);
        setObjectList(objectList);
        notifyDataSetChanged();
        if (getParentLayout() != null) {
            // postInvalidate asks for a redraw and can be called from any thread.
            getParentLayout().postInvalidate();
        }
    }

    public void clear() {
        // Both lists are replaced with new empty ones before the list is notified.
        setViewList(new ArrayList<View>());
        setObjectList(new ArrayList<Slide>());
        notifyDataSetChanged();
    }
}
