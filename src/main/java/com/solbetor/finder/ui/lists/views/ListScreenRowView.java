/*
 * Builds one horizontal row once and then refills it through updateView each time it is bound to
 * another station, so the same child views are reused from station to station. updateView stores
 * the list, the station and the edit mode, which onClick and updateFavoriteIcon read later. It
 * swaps the logo only when the brand changes, hides empty text lines, rebuilds the amenity icons,
 * works out the distance from the model's location, and shows the star only in edit mode. A tap
 * either toggles the station in Favorites and tells the FavoritesHolder, or opens StationScreen
 * with the station id, the brand and the feature group.
 */
package com.solbetor.finder.ui.lists.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.objects.FavoritesHolder;
import com.solbetor.finder.objects.models.ListScreenAdapterModel;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.station.StationScreen;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.Favorites;
import com.solbetor.finder.utils.UIUtils;

import java.util.List;
import java.util.Locale;

/**
 * One station of the station list: brand logo, the three row lines, amenity icons, and the
 * distance from the device. A tap opens the station; in edit mode it stars or unstars the station
 * instead.
 */
public class ListScreenRowView extends StandardLinearLayout implements View.OnClickListener {

    /**
     * This is the only unit with its own constant; setDistanceText treats every other value as
     * kilometres.
     */
    public static final int DISTANCE_MILES = 0;
    /**
     * The exact international mile, so 3218.688 metres shows as "2.0 mi".
     */
    private static final double METRES_PER_MILE = 1609.344;

    private final ListScreenAdapterModel model;
    private final FavoritesHolder favoritesHolder;
    private final StandardActivity activity;
    private final float density;

    private final ImageView logoView;
    private final StandardTextView line1;
    private final StandardTextView line2;
    private final StandardTextView line3;
    private final LinearLayout iconsLayout;
    private final StandardTextView distanceText;
    private final ImageView favoriteView;

    /**
     * Read only by setDistanceText, so a unit set through setDistance shows from the next
     * updateView on.
     */
    private int distanceUnit = DISTANCE_MILES;
    /**
     * The brand whose logo is on screen. Starting at -1 makes the first updateView load a logo,
     * unless a station's brand id is -1 as well.
     */
    private int logoBrand = -1;
    /**
     * editMode, list and station are set only by updateView; until then station is null and
     * onClick ignores taps.
     */
    private boolean editMode = false;
    private StationListPayload list;
    private StationDetailsPayload station;

    public ListScreenRowView(ListScreenAdapterModel model, FavoritesHolder favoritesHolder, StandardActivity activity) {
        super("ListRow", model.getDefaultBrand(), activity);
        this.model = model;
        this.favoritesHolder = favoritesHolder;
        this.activity = activity;
        // Converts dp to pixels, so the 6 dp padding is 6 px at density 1.0 and 18 px at 3.0; the
        // int cast truncates.
        density = activity.getResources().getDisplayMetrics().density;
        int brand = model.getDefaultBrand();
        int padding = (int) (6 * density);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        // List-type layout params, as a list view uses for its direct children: full width, with
        // the height taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The whole row is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);

        logoView = new ImageView(activity);
        addView(logoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 gives the text column all the width left over after the logo and
        // the right column, so the distance column keeps its natural width.
        StandardLinearLayout textLayout = UIUtils.addLinearToLayout(false, "Lines", brand, this,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1), activity);
        textLayout.setPadding(padding, 0, padding, 0);
        line1 = UIUtils.addTextToLayout("", "Line1", brand, textLayout, activity);
        line1.setTypeface(Typeface.DEFAULT_BOLD);
        line1.setTextColor(Color.BLACK);
        line2 = UIUtils.addTextToLayout("", "Line2", brand, textLayout, activity);
        line2.setTextColor(Color.DKGRAY);
        line3 = UIUtils.addTextToLayout("", "Line3", brand, textLayout, activity);
        line3.setTextColor(Color.DKGRAY);
        // Icon strip placed under the three lines; setIcons refills it on every updateView.
        iconsLayout = new LinearLayout(activity);
        iconsLayout.setOrientation(HORIZONTAL);
        textLayout.addView(iconsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The right column holds the distance above the favorite star, centred.
        StandardLinearLayout rightLayout = UIUtils.addLinearToLayout(false, "Right", brand, this,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), Gravity.CENTER, activity);
        distanceText = UIUtils.addTextToLayout("", "Distance", brand, rightLayout, activity);
        distanceText.setTextColor(Color.DKGRAY);
        distanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        favoriteView = new ImageView(activity);
        rightLayout.addView(favoriteView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The unit of the distances shown next: DISTANCE_MILES, or kilometres for any other value.
     */
    public void setDistance(int unit) {
        distanceUnit = unit;
    }

    /**
     * station must not be null, because its brand id is read at once. The activity argument is
     * used only to load the logo; everything else uses the activity given to the constructor.
     */
    public void updateView(StationListPayload list, StationDetailsPayload station, boolean editMode, StandardActivity activity) {
        this.list = list;
        this.station = station;
        this.editMode = editMode;

        // Skips the drawable lookup when the reused row shows the same brand as before, for
        // example when scrolling past several stations of one brand.
        if (logoBrand != station.getBrandId()) {
            logoBrand = station.getBrandId();
            Drawable logo = UIUtils.getListIconDrawable(logoBrand, activity);
            logoView.setImageDrawable(logo);
            // A brand without a list icon collapses the logo, so the text column starts at the
            // row's padding.
            logoView.setVisibility(logo == null ? View.GONE : View.VISIBLE);
        }

        setLine(line1, station.getStationListRowLine1());
        setLine(line2, station.getStationListRowLine2());
        setLine(line3, station.getStationListRowLine3());
        setIcons(list, station);
        setDistanceText(station);
        updateFavoriteIcon();
    }

    private static void setLine(StandardTextView line, String text) {
        if (text == null || text.length() == 0) {
            line.setVisibility(View.GONE);
        } else {
            line.updateDefaultTextNoStyle(text);
            line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One icon per feature of the station, cut from the list's sprite, up to the setting's
     * maximum per row.
     */
    private void setIcons(StationListPayload list, StationDetailsPayload station) {
        // The row is reused, so the previous station's icons must be cleared first or they would
        // stay next to the new ones.
        iconsLayout.removeAllViews();
        List<Bitmap> icons = list == null ? null : list.getIconsList();
        List<Integer> featureIds = station.getFeatureIds();
        // Without a sprite list, feature ids or a feature group map, no icon can be matched, so
        // the strip is hidden.
        if (icons == null || featureIds == null || list.getImageFeatureGroup() == null
                || list.getImageFeatureGroup().getFeatureGroupMap() == null) {
            iconsLayout.setVisibility(View.GONE);
            return;
        }
        int maximum = activity.getGBApplication().getAppSettings().getMaximumAmenityIconsPerRow();
        List<Integer> featureGroupMap = list.getImageFeatureGroup().getFeatureGroupMap();
        int margin = (int) (2 * density);
        // The limit counts icons actually added, not features tried. With a maximum of 3 and
        // features [10, 99, 20, 30, 40], where 99 has no icon, the icons for 10, 20 and 30 are
        // shown and the loop stops.
        for (int i = 0; i < featureIds.size() && iconsLayout.getChildCount() < maximum; i++) {
            // The two lists are matched by position: the place of the feature id in the map is the
            // index of its bitmap in the sprite list.
            int index = featureGroupMap.indexOf(featureIds.get(i));
            // A feature that is not in the map (index -1), that has no bitmap at that position, or
            // whose bitmap is null is skipped.
            if (index >= 0 && index < icons.size() && icons.get(index) != null) {
                ImageView icon = new ImageView(activity);
                icon.setImageBitmap(icons.get(index));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 2 dp gap above and to the right of each icon.
                params.setMargins(0, margin, margin, 0);
                iconsLayout.addView(icon, params);
            }
        }
        // Hidden when no feature matched, so an empty strip takes no space.
        iconsLayout.setVisibility(iconsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setDistanceText(StationDetailsPayload station) {
        Location location = model.getLocation();
        // Without a known device location no distance can be computed, so the text is hidden.
        if (location == null) {
            distanceText.setVisibility(View.GONE);
            return;
        }
        float[] results = new float[1];
        // Writes the distance in metres into results[0]; a one-element array is enough because the
        // bearings are not asked for.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), station.getLatitude(), station.getLongitude(), results);
        String text;
        if (distanceUnit == DISTANCE_MILES) {
            // For example, 2414 m / 1609.344 = 1.49998, which prints as "1.5 mi". The default
            // locale may print a comma, as in "1,5 mi".
            text = String.format(Locale.getDefault(), "%.1f mi", results[0] / METRES_PER_MILE);
        } else {
            // For example, 2414 m prints as "2.4 km".
            text = String.format(Locale.getDefault(), "%.1f km", results[0] / 1000.0);
        }
        distanceText.updateDefaultTextNoStyle(text);
        distanceText.setVisibility(View.VISIBLE);
    }

    /**
     * The star state is read from the stored favorites each time, so it matches the list right
     * after a toggle.
     */
    private void updateFavoriteIcon() {
        if (editMode) {
            boolean favorite = Favorites.isInFavorites(station.getId(), activity);
            favoriteView.setImageResource(favorite ? R.drawable.icon_station_fav_added : R.drawable.icon_station_fav);
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (station == null) {
            return;
        }
        if (editMode) {
            // Stored on the device only; the list screen sends the favorites to the server.
            if (Favorites.isInFavorites(station.getId(), activity)) {
                Favorites.removeFromFavorites(station.getId(), false, activity);
            } else {
                Favorites.addToFavorites(station.getId(), false, station.getName(), activity);
            }
            // The star is redrawn from the list that was just stored before the holder is told
            // that something changed.
            updateFavoriteIcon();
            favoritesHolder.favoritesToggled();
        } else {
            // StationScreen receives the id under "station" and the brand under "brand"; the
            // feature group is added only when the list has one.
            Intent intent = new Intent(activity, StationScreen.class);
            intent.putExtra("station", station.getId());
            intent.putExtra("brand", station.getBrandId());
            if (list != null && list.getImageFeatureGroup() != null) {
                intent.putExtra("amenity_bitmap", list.getImageFeatureGroup());
            }
            activity.startActivity(intent);
        }
    }
}
