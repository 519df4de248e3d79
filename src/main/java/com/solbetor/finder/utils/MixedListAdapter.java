/*
 * Keeps a cache of built row views, indexed by list position, so a row is handed out from that
 * cache instead of being rebuilt. Subclasses supply createView and the preload count.
 * initializeAdapter builds the first rows on the calling thread, and each notifyDataSetChanged
 * stamps a new update time and posts a UI-thread pass over the list. getView tags each view it
 * returns with that time and stores it at its position, so a recycled convertView tagged before
 * the last change is dropped. All of these paths share objectList, viewList, lastViewUpdateDate
 * and parentLayout.
 */
package com.solbetor.finder.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.solbetor.finder.R;
import com.solbetor.finder.objects.TimedAction;

import java.util.ArrayList;
import java.util.List;

public abstract class MixedListAdapter<T> extends BaseAdapter implements ListAdapter {
    /**
     * Chooses what passivelyPreloadViews visits: ALL passes every position through getView and
     * posts a layout request for each, while NEW visits only positions that have no stored view
     * yet.
     */
    public enum PreloadViews {
        ALL,
        NEW
    }

    private List<T> objectList;
    private List<View> viewList;
    private Activity activity;
    /**
     * Time in milliseconds of the last data change; isViewUpToDate treats a convertView tagged
     * with an earlier time as stale.
     */
    private long lastViewUpdateDate;
    /**
     * Parent handed to getView during preloading; it stays null until setParentLayout is called.
     */
    private ViewGroup parentLayout;

    public MixedListAdapter(List<T> objectList, Activity activity) {
        this.objectList = objectList;
        this.activity = activity;
        lastViewUpdateDate = System.currentTimeMillis();
        viewList = new ArrayList<View>();
    }

    /**
     * Runs the subclass createView and numberOfInitialViewsToPreload, so it belongs after subclass
     * state is set, not in this constructor.
     */
    protected void initializeAdapter() {
        activelyPreloadViews();
    }

    public abstract int numberOfInitialViewsToPreload();

    @Override
    public void notifyDataSetChanged() {
        // The stamp is refreshed before the pass is posted, so any convertView tagged before this
        // moment now fails isViewUpToDate.
        lastViewUpdateDate = System.currentTimeMillis();
        passivelyPreloadViews(PreloadViews.NEW);
        super.notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        if (objectList != null)
            count = objectList.size();
        return count;
    }

    public Object getItem(int position) {
        return objectList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Order of choice: a current convertView is kept. Otherwise the stored view for this
        // position is returned as it is, without a new tag. Only when neither exists is createView
        // called. Example: last update 1000, convertView tagged "900", so 1000 <= 900 is false and
        // it is dropped.
        View returnView = convertView;

        if (!isViewUpToDate(returnView))
            returnView = null;

        if (returnView == null) {
            returnView = getPreloadedView(position);
            if (returnView != null)
                return returnView;
        }

        if (returnView == null)
            returnView = createView(position, convertView, parent);

        attachDateTagToView(returnView);

        // Whatever is returned here, a reused convertView included, replaces the stored view for
        // this position; false means no layout request is posted.
        addPreloadedView(returnView, position, false);
        if (returnView instanceof ViewGroup)
            ((ViewGroup) returnView).setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);

        return returnView;
    }

    // The list keeps no views of its own for reuse: each position's view comes from the preloaded
    // views, and one type serves however many items there are, none included.
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public abstract View createView(int position, View convertView, ViewGroup parent);

    public View getPreloadedView(int index) {
        // Null both for positions past the end and for skipped positions that still hold a null
        // placeholder.
        return index < viewList.size() ? viewList.get(index) : null;
    }

    public void addPreloadedView(final View view, int index, boolean requestLayout) {
        if (view != null) {
            if (requestLayout) {
                // The layout request goes through runOnUiThread, which runs at once when already
                // on the UI thread and is queued otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.requestLayout();
                    }
                });
            }

            // Positions skipped on the way, as in a jump scroll, are held by nulls until built.
            while (viewList.size() < index)
                viewList.add(null);
            // Example: size 3 and index 5 adds nulls at 3 and 4, then 4 < 5 appends at 5; size 3
            // and index 1 replaces slot 1.
            if (viewList.size() - 1 < index)
                viewList.add(view);
            else
                viewList.set(index, view);
        }
    }

    public void activelyPreloadViews() {
        TimedAction activeAction = new TimedAction("Active Preload Views");
        activeAction.start();
        // numberOfInitialViewsToPreload is called again on every pass of the loop; positions that
        // already hold a view are left alone.
        for (int i = 0; i < numberOfInitialViewsToPreload(); i++) {
            if (getPreloadedView(i) == null)
                addPreloadedView(getView(i, null, parentLayout), i, true);
        }
        activeAction.end();
    }

    public void passivelyPreloadViews(final PreloadViews viewsToPreload) {
        // Posted to the UI thread, the only one that builds views and touches the view list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // getCount is read when the runnable runs, not when it is posted, so it sees the
                // list as it stands then.
                for (int i = 0; i < getCount(); i++) {
                    if (viewsToPreload == PreloadViews.ALL || getPreloadedView(i) == null) {
                        addPreloadedView(getView(i, null, parentLayout), i, true);
                    }
                }
            }
        });
    }

    private boolean isViewUpToDate(View view) {
        boolean recycle = false;

        if (view != null) {
            // attachDateTagToView stores the tag as a decimal string; equal times count as
            // current.
            String tagDateString = (String) view.getTag(R.id.view_update_time);

            if (!VerifyFields.isNull(tagDateString) && (lastViewUpdateDate <= Long.parseLong(tagDateString)))
                recycle = true;
        }

        return recycle;
    }

    private void attachDateTagToView(View view) {
        view.setTag(R.id.view_update_time, Long.toString(lastViewUpdateDate));
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    public List<T> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<T> objectList) {
        // Replacing the list restamps and posts a fill of missing positions; views already stored
        // for existing positions stay as they are.
        this.objectList = objectList;
        this.notifyDataSetChanged();
    }

    public ViewGroup getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * Adds up the measured heights of the stored views, skipping null slots; a view not yet
     * measured adds 0.
     */
    public int getViewHeight() {
        int combinedHeight = 0;
        for (View view : viewList) {
            if (view != null)
                combinedHeight += View.MeasureSpec.getSize(view.getMeasuredHeight());
        }

        return combinedHeight;
    }

}
