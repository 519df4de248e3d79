/*
 * Robolectric tests that drive the station screens as a user would: home search and sections, the
 * station list, a station's rows, maps and settings. Each test checks texts, map pins, toasts and
 * the favorites the test server holds. The helpers at the end build activities with
 * ActivityController and keep the latest home and list controllers in fields, so a later
 * pause().resume() reaches the screens a test opened last. Views are read by walking a decor view
 * and filtering by type, visibility and text. Most checks first wait with waitFor, because loads
 * finish after the click that starts them.
 */
package com.solbetor.finder;

import BradeVik.IDView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.screens.maps.StaticMapScreen;
import com.solbetor.finder.screens.station.ListScreen;
import com.solbetor.finder.screens.station.StationScreen;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.utils.PriceUtils;
import com.solbetor.finder.ui.lists.views.ListScreenRowView;
import com.solbetor.finder.ui.lists.views.StationDetailsRowView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so every row of a page is on it. */
@Config(qualifiers = "w400dp-h1500dp")
public class StationsTest extends AppTestCase {

    /** Text typed in the home search bar lists the matching stations: lines, distance, icons. */
    @Test
    public void searchBarListsMatchingStations() {
        // The fix is set before home opens, so the listed distances are measured from it; Harbor
        // Street Fuel then reads 0.0 mi.
        at(37.7749, -122.4194);
        // search waits until exactly three rows are listed, so the checks below see the whole
        // result.
        ListScreen list = search("bayview", 3);
        assertEquals("[Harbor Street Fuel, Mission Corner, Hilltop Express]", names(list).toString());
        View row = row(list, 0);
        // texts keeps only visible, non-empty TextViews in layout order, so the address shows as
        // two texts: street, then city line.
        assertEquals("[Harbor Street Fuel, 120 Harbor St, Bayview, CA 94001, 0.0 mi]", texts(row).toString());
        // icons counts images below the row's own children that have a drawable, which are the
        // amenity icons.
        assertEquals(3, icons(row));
    }

    /** Near me on the home screen lists the stations nearest the device first. */
    @Test
    public void nearMeListsNearestFirst() {
        at(37.7280, -122.4760);
        MainScreen main = home();
        main.findViewById(AppSections.NEAR_ME).performClick();
        // getNextStartedActivity takes the intent the click started; openList builds ListScreen
        // from it and waits for five rows.
        ListScreen list = openList(shadowOf(main).getNextStartedActivity(), 5);
        assertEquals("[Parkside Station, Mission Corner, Harbor Street Fuel, Hilltop Express, Airport Road Fuel]", names(list).toString());
        // distance reads each row's fourth text, so these are the rows' distances in list order,
        // smallest first.
        assertEquals("0.0 mi 4.0 mi 4.5 mi 6.4 mi 9.1 mi", distance(list, 0) + " " + distance(list, 1) + " " + distance(list, 2) + " " + distance(list, 3) + " " + distance(list, 4));
    }

    /** With no favorites the section toasts; stars set in edit mode reach the server and are listed. */
    @Test
    public void favoritesStarredInEditModeAreListed() {
        MainScreen main = home();
        main.findViewById(AppSections.FAVORITES).performClick();
        // The condition is already true here; the test waits only for queued work before it reads
        // the toast.
        waitFor(() -> true);
        assertEquals("You have no favorites to display.", ShadowToast.getTextOfLatestToast());
        ListScreen list = search(main, "bayview", 3);
        // The helper returns the favorites list that home opens after the stars are saved, so both
        // starred stations must appear in it.
        assertEquals("[Harbor Street Fuel, Mission Corner]", starredFavorites(main, list, "Harbor Street Fuel", "Mission Corner").toString());
    }

    /** The list's edit mode locks its drawer, and the drawer says so; done unlocks it. */
    @Test
    public void editModeLocksTheDrawer() {
        ListScreen list = search("bayview", 3);
        // menu_favorites enters edit mode, which turns the drawer off, and doneEditing turns it
        // back on.
        assertTrue(list.getDrawerController().isEnabled());
        shadowOf(list).clickMenuItem(R.id.menu_favorites);
        waitFor(() -> true);
        assertFalse(list.getDrawerController().isEnabled());
        doneEditing(list);
        assertTrue(list.getDrawerController().isEnabled());
    }

    /** With no price type chosen, a Credit-only station and one with no prices are listed; the latter shows no fuel row. */
    @Test
    public void stationsWithoutDefaultPriceTypeAreListed() {
        at(37.3500, -121.9500);
        MainScreen main = home();
        main.findViewById(AppSections.NEAR_ME).performClick();
        // Only the first two of the five nearest rows are checked; the station with no prices must
        // still be among them.
        assertEquals("[Orchard Lane Fuel, Cedar Grove Market]", names(openList(shadowOf(main).getNextStartedActivity(), 5)).subList(0, 2).toString());
        ListScreen list = search(main, "cedar grove", 2);
        shownRow(list, "Cedar Grove Market").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        ListView rows = first(station, ListView.class);
        List<String> shown = new ArrayList<String>();
        // Row 0 is the header and footer rows are left out, so the first texts of the configured
        // rows are collected; no fuel row sits between Amenities and Deals.
        for (int i = 1; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) shown.add(texts(rows.getAdapter().getView(i, null, rows)).get(0));
        assertEquals("[Amenities, Deals, Map, Street view, Directions, Add to favorites, Feedback, Check in]", shown.toString());
        assertEquals("[Orchard Lane Fuel, Cedar Grove Market]", starredFavorites(main, list, "Orchard Lane Fuel", "Cedar Grove Market").toString());
    }

    /**
     * A row opens the station: header and photo, the configured rows (icon, title, prices; pictured in
     * target/station-screen.png), each opening what it names; the discount shows with the default price type.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowOpensStationWithItsRows() throws IOException {
        at(37.7599, -122.4148);
        ListScreen list = search("bayview", 3);
        // A discount of 0.1 turns the $3.599 fuel price into $3.499 in the station's fuel row,
        // checked below.
        new GBPreferenceManager(list).setDiscount(0.1f); // as a signed-in rewards account with a discount leaves it
        shownRow(list, "Harbor Street Fuel").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        ListView rows = first(station, ListView.class);
        View header = rows.getAdapter().getView(0, null, rows);
        assertEquals("[Harbor Street Fuel, 120 Harbor St, Bayview, CA 94001, Open]", texts(header).toString());
        // The header photo loads after the screen opens, so the layout checks wait until its
        // drawable is set.
        waitFor(() -> find(header, WebImageView.class).get(0).getDrawable() != null);
        for (StationDetailsRowView row : find(rows, StationDetailsRowView.class)) {
            View icon = row.findViewById(R.id.station_menu_icon), title = row.findViewById(R.id.station_menu_text), prices = row.findViewById(R.id.prices_layout);
            // The icon sits left of the title, and the title is wider than the icon but less than
            // two icons high, which means one line. The row background is not a plain color. The
            // prices are either gone or right of the title, ending past three quarters of the list
            // width.
            assertTrue(icon.getRight() <= title.getLeft() && title.getWidth() > icon.getWidth() && title.getHeight() < 2 * icon.getHeight() && !(row.getBackground() instanceof ColorDrawable)
                    && (prices.getVisibility() == View.GONE || title.getRight() <= prices.getLeft() && prices.getRight() > rows.getWidth() * 3 / 4));
        }
        StartTest.savePicture(station.getWindow().getDecorView(), "target/station-screen.png");
        // opens[i - 1] is the prefix that opened() must return for row i. The null entry matches
        // Add to favorites, which starts no screen.
        String[] opens = {"TextScreen ATM\nCar Wash\nRestrooms", "TextScreen Regular Cash: $3.599\nRegular Credit: $3.699\nPlus Cash: $3.799",
                "TextScreen Hot\nEgg sandwich  $3.49\nEgg and cheese on a toasted muffin\nBreakfast burrito  $4.99", "DealsListScreen 1",
                "StaticMapScreen 17", "google.streetview:cbll=37.7749,-122.4194", "https://maps.google.com/maps?saddr=37.7599,-122.4148&daddr=37.7749,-122.4194",
                null, "CancellingWebviewActivity /SDServices/MobileAppSubmitCustomerFeedback.ashx?StationId=1", "CancellingWebviewActivity /CheckIn.ashx?StationId=1"};
        List<String> shown = new ArrayList<String>();
        for (int i = 1; i <= opens.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(texts(row).toString());
            row.performClick();
            String expected = opens[i - 1];
            // For the null entry the wait ends at once; otherwise it waits until the row's click
            // has started an activity.
            waitFor(() -> expected == null || shadowOf(station).peekNextStartedActivity() != null);
            String opened = opened(shadowOf(station).getNextStartedActivity());
            // The null entry matches by reference; every other result must begin with its expected
            // text, and a failure names the row and what opened.
            assertTrue(shown.get(i - 1) + " opened " + opened, opened == opens[i - 1] || opened.startsWith(opens[i - 1]));
        }
        // The fuel row shows the price type's name, its price and the discounted price: $3.599
        // minus 0.1 gives $3.499.
        assertEquals("[[Amenities], [Regular Cash, $3.599, $3.499], [Food menu], [Deals], [Map], [Street view], [Directions], [Add to favorites], [Feedback], [Check in]]", shown.toString());
    }

    /** Several menus are listed by name; a tapped one shows its own content, loaded from the server. */
    @Test
    public void menuListOpensEachMenu() {
        ListScreen list = search("bayview", 3);
        shownRow(list, "Hilltop Express").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        stationRow(station, "Food menu").performClick();
        waitFor(() -> true);
        // The menus are offered in a dialog, so their list is the first ListView under the
        // dialog's decor view.
        ListView menus = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("[Lunch, Drinks]", texts(menus).toString());
        // Item 1 is Drinks, and its server content arrives as the text extra of the TextScreen
        // intent.
        shadowOf(menus).performItemClick(1);
        waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
        assertEquals("TextScreen Coffee  $1.79\nIced tea  $1.99", opened(shadowOf(station).getNextStartedActivity()));
    }

    /** The map row pins the station, a tap on the pin names it; the list's map menu pins the list. */
    @Test
    public void mapsPinTheStationAndTheList() {
        ListScreen list = search("bayview", 3);
        shownRow(list, "Hilltop Express").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        // The action bar titles tell the list and the station screen apart: Stations and Station.
        assertEquals("Stations Station", list.getActionBar().getTitle() + " " + station.getActionBar().getTitle());
        stationRow(station, "Map").performClick();
        StaticMapScreen map = open(StaticMapScreen.class, shadowOf(station).getNextStartedActivity());
        assertEquals("Map", map.getActionBar().getTitle().toString());
        MapView mapView = first(map, MapView.class);
        assertEquals("[Hilltop Express]", pinned(mapView).toString());
        // A down and up pair at the map's centre taps the station's single pin, after which the
        // screen shows the station's address.
        tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
        assertTrue(texts(map.getWindow().getDecorView()).contains("900 Crest Rd, Bayview"));
        shadowOf(list).clickMenuItem(R.id.menu_map);
        mapView = first(open(StaticMapScreen.class, shadowOf(list).getNextStartedActivity()), MapView.class);
        // The list's map pins every listed station, in the list's order.
        assertEquals(names(list), pinned(mapView));
    }

    /** Favorites: the station's row adds and removes it on the server; the favorites list maps it, and drops it, saved, once unstarred. */
    @Test
    public void favoritesAddRemoveAndSave() {
        ListScreen list = search("bayview", 3);
        // The server keeps favorites per device id, so the waits below poll that id's set.
        String device = new GBPreferenceManager(list).getDeviceId();
        shownRow(list, "Harbor Street Fuel").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        stationRow(station, "Add to favorites").performClick();
        // Station id 1 is Harbor Street Fuel, as its feedback and check-in addresses show; each
        // wait polls until the server has the change.
        waitFor(() -> server.getFavourites(device).contains(1));
        stationRow(station, "Remove from favorites").performClick();
        waitFor(() -> server.getFavourites(device).isEmpty());
        stationRow(station, "Add to favorites").performClick();
        waitFor(() -> server.getFavourites(device).contains(1));
        // Home is paused and resumed, as when the user comes back to it, before the favorites
        // section is opened.
        mainController.pause().resume();
        mainController.get().findViewById(AppSections.FAVORITES).performClick();
        ListScreen favorites = openList(shadowOf(mainController.get()).getNextStartedActivity(), 1);
        shadowOf(favorites).clickMenuItem(R.id.menu_map);
        assertEquals("[Harbor Street Fuel]", pinned(first(open(StaticMapScreen.class, shadowOf(favorites).getNextStartedActivity()), MapView.class)).toString());
        // In edit mode a tap on a row toggles its star; Done sends the change, after which the
        // server set is empty and the list shows its empty text.
        shadowOf(favorites).clickMenuItem(R.id.menu_favorites);
        waitFor(() -> true);
        shownRow(favorites, "Harbor Street Fuel").performClick();
        doneEditing(favorites);
        waitFor(() -> server.getFavourites(device).isEmpty());
        assertTrue(texts(favorites.getWindow().getDecorView()).contains("No results found.\nPlease try another search."));
    }

    /** The fuel row names the fuel of the price it shows, and follows a changed price type, also beside a station that could not be loaded. */
    @Test
    public void fuelRowFollowsThePriceType() {
        GBPreferenceManager prefs = new GBPreferenceManager(RuntimeEnvironment.getApplication());
        // For Valley Truck Stop, type 2 shows Diesel Credit at $4.099 and type 1 shows Regular
        // Cash at $3.399, as the checks read.
        prefs.setPriceTypePreference(2);
        ListScreen list = search("valley", 1);
        shownRow(list, "Valley Truck Stop").performClick();
        StationScreen station = openStation(shadowOf(list).getNextStartedActivity());
        assertEquals("[Diesel Credit, $4.099]", texts(stationRow(station, "$4.099")).subList(0, 2).toString());
        prefs.setPriceTypePreference(1);
        assertEquals("[Regular Cash, $3.399]", texts(stationRow(station, "$3.399")).subList(0, 2).toString());
        // A second StationScreen asks for station 99, which is not found and toasts; the screen
        // opened first must still follow the later type change.
        Robolectric.buildActivity(StationScreen.class, new Intent(station, StationScreen.class).putExtra("station", 99)).setup();
        waitFor(() -> "The station could not be found.".equals(ShadowToast.getTextOfLatestToast()));
        prefs.setPriceTypePreference(2);
        waitFor(() -> true);
        assertEquals("[Diesel Credit, $4.099]", texts(stationRow(station, "$4.099")).subList(0, 2).toString());
    }

    /** Show more appends pages until all are shown, as the footer tells; a page that fails, or is asked for offline, is asked for again. */
    @Test
    public void showMorePagesToTheEnd() throws IOException {
        ListScreen list = search("94", 5);
        // The first page shows five of the six matches, so the footer offers one more.
        assertEquals("[Show 1 more, 5 of 6 shown]", texts(footer(list)).subList(0, 2).toString());
        // Moving the server's stations.json away makes the next page request fail; the file is
        // moved back after the error toast, and the list keeps its five rows.
        File stations = new File(data, "stations.json"), away = new File(data, "away");
        assertTrue(stations.renameTo(away));
        clickable(footer(list)).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(away.renameTo(stations));
        assertEquals(5, names(list).size());
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is what the app treats as offline, so the footer click only
        // toasts.
        shadowOf(network).setActiveNetworkInfo(null);
        clickable(footer(list)).performClick();
        waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(network).setActiveNetworkInfo(online);
        clickable(footer(list)).performClick();
        // With the network back, the same footer click appends the sixth station.
        waitFor(() -> names(list).size() == 6);
        assertEquals("[Harbor Street Fuel, Mission Corner, Hilltop Express, Parkside Station, Airport Road Fuel, Valley Truck Stop]", names(list).toString());
        assertEquals("All 6 stations shown", texts(footer(list)).get(0));
        // Once all stations are shown, no view in the footer has a click listener.
        assertEquals(null, clickable(footer(list)));
    }

    /** The header opens the filters; a changed brand, amenity, fuel or price type reloads the list, filtered by the server. */
    @Test
    public void changedFiltersReloadTheList() {
        ListScreen list = search("94", 5);
        // styled finds the list header by the ID its IDView reports, not by a resource id.
        styled(list, "list_list_header").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // FILTERS_ONLY tells the settings screen to offer only the filters.
        assertTrue(intent.getBooleanExtra(Intents.SettingsActivity.FILTERS_ONLY, false));
        Intents.SettingsActivity settings = Robolectric.buildActivity(Intents.SettingsActivity.class, intent).setup().get();
        // choose calls the preference's change listener directly, without any settings UI, so each
        // step below needs a reload of the list.
        choose(settings, "Brand", "2");
        // Brand 2 keeps three of the five stations; the next filter narrows them further.
        assertEquals("[Hilltop Express, Parkside Station, Valley Truck Stop]", reloaded(list).toString());
        choose(settings, "Air", true);
        assertEquals("[Parkside Station]", reloaded(list).toString());
        assertTrue(texts(styled(list, "list_list_header")).contains("Amenities: Air"));
        choose(settings, "Air", false);
        choose(settings, "Fuel", "4");
        choose(settings, "Price type", "2");
        assertEquals("[Parkside Station, Valley Truck Stop]", reloaded(list).toString());
        assertTrue(texts(styled(list, "list_list_header")).contains("Showing stations with Diesel"));
    }

    /** Without a location near me says so; with one rows show miles, then kilometres once the unit changes. */
    @Test
    public void distancesFollowTheUnitSetting() {
        MainScreen main = home();
        main.findViewById(AppSections.NEAR_ME).performClick();
        waitFor(() -> true);
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        at(37.7749, -122.4194);
        main.findViewById(AppSections.NEAR_ME).performClick();
        ListScreen list = openList(shadowOf(main).getNextStartedActivity(), 5);
        assertEquals("1.1 mi", distance(list, 1));
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        choose(Robolectric.buildActivity(Intents.SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "Distance", "1");
        // Pausing and resuming the list makes it show the same distance in kilometres after the
        // unit setting changed.
        listController.pause().resume();
        assertEquals("1.7 km", distance(list, 1));
    }

    /** Prices: superscript, cents per litre without "$", none as "---"; a discount is taken off, none shows "---". */
    @Test
    public void priceAndDiscountTexts() {
        GBPreferenceManager prefs = new GBPreferenceManager(RuntimeEnvironment.getApplication());
        // The three prices test the three formats: a superscript digit after the price, a price in
        // cents per litre, and a zero price.
        StationDetailsPayload station = BaseQuery.getGsonInstance().fromJson("{Prices:[{Price:3.59,SuperScriptAmount:'9'},{Price:145.9,InCentsPerLiter:true},{Price:0}]}", StationDetailsPayload.class);
        // 3.59 with superscript 9 reads $3.599, cents per litre reads 145.9 without "$", and zero
        // reads "---".
        assertEquals("$3.599 145.9 ---", PriceUtils.getPriceString(station, -1) + " " + PriceUtils.getPriceString(station, 1) + " " + PriceUtils.getPriceString(station, 2));
        // A discount of -1 shows "---"; a 0.1 discount takes $3.599 to $3.499, and a zero price
        // still reads "---".
        prefs.setDiscount(-1);
        assertEquals("---", PriceUtils.getDiscountString(station, -1).toString());
        prefs.setDiscount(0.1f);
        assertEquals("$3.499 ---", PriceUtils.getDiscountString(station, -1) + " " + PriceUtils.getDiscountString(station, 2));
    }

    /**
     * Set by openList and home; reloaded and the unit test pause and resume through them, so each
     * refers to the screen opened last.
     */
    private ActivityController<ListScreen> listController;
    private ActivityController<MainScreen> mainController;

    private MainScreen home() {
        // Each call builds a new home screen from the intent startApp returns and replaces
        // mainController.
        mainController = Robolectric.buildActivity(MainScreen.class, startApp()).setup();
        return mainController.get();
    }

    /** Stars the stations in the list's edit mode, saved to the server, and returns the favorites list that home opens. */
    private List<String> starredFavorites(MainScreen main, ListScreen list, String... stations) {
        // menu_favorites switches the list into edit mode, where a row tap stars the station
        // instead of opening it.
        shadowOf(list).clickMenuItem(R.id.menu_favorites);
        waitFor(() -> true);
        for (String station : stations) shownRow(list, station).performClick();
        doneEditing(list);
        // The wait ends only when the server holds as many favorites as were starred, so the
        // stations must be distinct and not already starred.
        waitFor(() -> server.getFavourites(new GBPreferenceManager(list).getDeviceId()).size() == stations.length);
        // Home is paused and resumed before its favorites section is opened again.
        mainController.pause().resume();
        main.findViewById(AppSections.FAVORITES).performClick();
        return names(openList(shadowOf(main).getNextStartedActivity(), stations.length));
    }

    /** The list's names once back from the settings and loaded again. */
    private List<String> reloaded(ListScreen list) {
        List<String> before = names(list);
        listController.pause().resume();
        // The wait ends only when the names are non-empty and differ from before, so each filter
        // change must change the result.
        waitFor(() -> !names(list).isEmpty() && !names(list).equals(before));
        return names(list);
    }

    private static void choose(Intents.SettingsActivity settings, String title, Object value) {
        Preference preference = preference(settings.getPreferenceScreen(), title);
        // Booleans are passed as they are and other values as strings; the listener must accept
        // the change, and the assertion names the title when it does not.
        assertTrue(title, preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value instanceof Boolean ? value : String.valueOf(value)));
    }

    private static Preference preference(PreferenceGroup group, String title) {
        Preference found = null;
        // Depth-first search by title that stops at the first match; it returns null when no
        // preference has that title.
        for (int i = 0; i < group.getPreferenceCount() && found == null; i++) {
            Preference preference = group.getPreference(i);
            // A non-matching group is searched before its later siblings.
            found = title.equals(String.valueOf(preference.getTitle())) ? preference : preference instanceof PreferenceGroup ? preference((PreferenceGroup) preference, title) : null;
        }
        return found;
    }

    private ListScreen search(String text, int rows) {
        return search(home(), text, rows);
    }

    private ListScreen search(MainScreen main, String text, int rows) {
        // The search text is set before the button is clicked, so the search runs on it.
        main.getMainSearchBar().getText().setText(text);
        main.getMainSearchBar().getSearchButton().performClick();
        return openList(shadowOf(main).getNextStartedActivity(), rows);
    }

    private StationScreen openStation(Intent intent) {
        assertEquals(StationScreen.class.getName(), intent.getComponent().getClassName());
        StationScreen station = Robolectric.buildActivity(StationScreen.class, intent).setup().get();
        // The station screen counts as open once its row list exists in the window.
        waitFor(() -> !find(station.getWindow().getDecorView(), ListView.class).isEmpty());
        return station;
    }

    /** Ends the list's edit mode with the done button of its action bar. */
    static void doneEditing(ListScreen list) {
        // Edit mode is closed with the platform's action mode close button, found by its system id
        // name.
        list.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")).performClick();
        waitFor(() -> true);
    }

    static View stationRow(StationScreen station, String text) {
        ListView rows = first(station, ListView.class);
        // Row 0, the header, is skipped; the first row whose visible texts include the text is
        // built again and returned.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) if (texts(rows.getAdapter().getView(i, null, rows)).contains(text)) return rows.getAdapter().getView(i, null, rows);
        // Fails the test when no row shows the text.
        throw new AssertionError(text + " not shown");
    }

    /** The intent's address, or its screen with the text, page, zoom or station it is given. */
    private String opened(Intent next) {
        // A data intent gives its data string, as for street view and directions. Any other intent
        // gives the screen's class name after its last dot, plus its text, its web address without
        // the local server prefix, its zoom, or else its station id. The map row, for example,
        // gives "StaticMapScreen 17".
        return next == null ? null : next.getData() != null ? next.getDataString() : next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + (next.hasExtra("text") ? next.getStringExtra("text") : next.hasExtra(CancellingWebviewActivity.URL) ? next.getStringExtra(CancellingWebviewActivity.URL).replace("http://127.0.0.1:" + server.getPort(), "")
                : next.hasExtra("zoom") ? next.getIntExtra("zoom", 0) : next.getIntExtra("station", 0));
    }

    static List<String> pinned(MapView map) {
        List<String> names = new ArrayList<String>();
        // Each marker's tag holds the StationDetailsPayload of the station it pins.
        for (Marker marker : map.getMarkers()) names.add(((StationDetailsPayload) marker.getTag()).getName());
        return names;
    }

    static void tap(View view, float x, float y) {
        // A down event at time 0 and an up event 10 ms later at the same point form a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void at(double latitude, double longitude) {
        // Permission and an enabled GPS provider come first; the fix carries the current time, and
        // the simulated location is the one the app then reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    private ListScreen openList(Intent intent, int rows) {
        assertEquals(ListScreen.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that later steps can pause and resume this list.
        listController = Robolectric.buildActivity(ListScreen.class, intent).setup();
        ListScreen list = listController.get();
        // Waits for exactly the given row count, so a page with more or fewer rows fails by
        // timeout.
        waitFor(() -> names(list).size() == rows);
        return list;
    }

    static List<String> names(ListScreen list) {
        ListView view = first(list, ListView.class);
        List<String> names = new ArrayList<String>();
        // Footer rows are excluded; every other adapter item is a StationDetailsPayload.
        for (int i = 0; i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) names.add(((StationDetailsPayload) view.getAdapter().getItem(i)).getName());
        return names;
    }

    static View row(ListScreen list, int position) {
        // A null convertView makes the adapter build a new row view that is not attached to the
        // list.
        return first(list, ListView.class).getAdapter().getView(position, null, first(list, ListView.class));
    }

    static View footer(ListScreen list) {
        // The footer is the adapter's last item.
        return row(list, first(list, ListView.class).getAdapter().getCount() - 1);
    }

    static String distance(ListScreen list, int position) {
        // Index 3 is the distance, after the name and the two address lines.
        return texts(row(list, position)).get(3);
    }

    static <T extends View> T first(Activity activity, Class<T> type) {
        // Throws when the activity's window has no view of the type.
        return find(activity.getWindow().getDecorView(), type).get(0);
    }

    static View styled(Activity activity, String id) {
        // Returns the first view in the walk whose IDView ID matches, or null when none does.
        for (View view : find(activity.getWindow().getDecorView(), View.class)) if (view instanceof IDView && id.equals(((IDView) view).getID())) return view;
        return null;
    }

    /** The row on screen that shows the station. */
    static View shownRow(ListScreen list, String name) {
        // Only row views already inside the ListView are searched, so the clicks go to rows the
        // list created, unlike the fresh views that row() builds.
        for (ListScreenRowView row : find(first(list, ListView.class), ListScreenRowView.class)) if (texts(row).contains(name)) return row;
        throw new AssertionError(name + " not shown");
    }

    static View clickable(View root) {
        // The first view in the walk order with a click listener; null when none has one.
        for (View view : find(root, View.class)) if (view.hasOnClickListeners()) return view;
        return null;
    }

    /** The texts shown in the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Empty texts are skipped, so blank labels do not shift the indexes the tests use.
        for (TextView text : find(view, TextView.class)) if (shown(text, view) && text.getText().length() > 0) texts.add(text.getText().toString());
        return texts;
    }

    /** Amenity icons shown in a row (images below the row's own children). */
    static int icons(View row) {
        int count = 0;
        // Images that are direct children of the row are not counted.
        for (ImageView image : find(row, ImageView.class)) if (image.getParent() != row && shown(image, row) && image.getDrawable() != null) count++;
        return count;
    }

    static boolean shown(View view, View root) {
        // A view counts as shown only when it and every ancestor below root, and root itself, are
        // VISIBLE; the view must lie under root.
        for (View v = view; v != root; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return root.getVisibility() == View.VISIBLE;
    }
}
