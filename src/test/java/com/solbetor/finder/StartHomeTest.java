/*
 * Robolectric tests of app start and init, the home layouts, the side drawer, message badges,
 * language change, re-init after a server error and the merge of stored configuration, on a 360 by
 * 740 dp screen against the test server in server. Tests change the server's JSON data with edit
 * to steer its answers, start the app with startApp or home, drive activities through
 * ActivityController, and wait with waitFor. The helpers find shown views by type, by exact text
 * or by section id, find the showing dialog that holds a text, and read badges. Legacy graphics
 * mode lets badge read text that a home button drew on a Canvas through ShadowLegacyCanvas.
 */
package com.solbetor.finder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.fragments.HomeGridFragment;
import com.solbetor.finder.fragments.HomeSlidesFragment;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.InitScreen;
import com.solbetor.finder.screens.MoreScreen;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.ui.lists.views.DrawerRowView;
import com.solbetor.finder.ui.lists.views.MainScreenButton;
import com.solbetor.finder.ui.slides.SlideView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, home, language and re-init, against a server on its own copy of the data. */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StartHomeTest extends AppTestCase {
    /**
     * The application's single GlobalVars, holding the init answer, badge text, sleep time and the
     * failure and quit flags these tests read and set.
     */
    private static GlobalVars vars() {
        return GBApplication.getInstance().getGlobalVars();
    }

    /**
     * Pre-order walk that adds each view of the type that isShown (it and all its ancestors
     * visible) and still descends into every child; matches collect into found.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        return views(root, type, new ArrayList<T>());
    }

    private static TextView text(View root, String text) {
        // contentEquals compares characters, so a styled CharSequence matches its plain text.
        for (TextView v : views(root, TextView.class)) if (text.contentEquals(v.getText())) return v;
        return null;
    }

    private static Dialog dialogWith(String text) {
        // getShownDialogs can still hold dialogs that were dismissed, so only those still showing
        // are searched; the first match is returned, or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    private static void click(Dialog dialog, String button) {
        // Clicks the view with exactly the button's text inside the dialog's window.
        text(dialog.getWindow().getDecorView(), button).performClick();
        waitFor(() -> true);
    }

    private static DrawerRowView row(Activity activity, int section) {
        // Drawer rows carry their section constant as their view id, so a section is found by
        // comparing ids.
        for (DrawerRowView r : views(activity.getWindow().getDecorView(), DrawerRowView.class, new ArrayList<DrawerRowView>())) if (r.getId() == section) return r;
        return null;
    }

    private static MainScreenButton button(Activity activity, int section) {
        for (MainScreenButton b : views(activity.getWindow().getDecorView(), MainScreenButton.class)) if (b.getId() == section) return b;
        return null;
    }

    /** The number a drawer row shows in its badge, or the one a home button draws on itself. */
    private static String badge(View view) {
        if (view instanceof MainScreenButton) {
            // A home button draws its badge itself, with no child TextView, so it is drawn into a
            // bitmap of its own size and the recorded text draws are searched for the first
            // all-digit string.
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) if (drawn.getDrawnTextEvent(i).text.matches("\\d+")) return drawn.getDrawnTextEvent(i).text;
        }
        // Drawer rows hold the badge in a child TextView; a view with no all-digit text gives "",
        // which the tests read as no badge.
        for (TextView v : views(view, TextView.class)) if (v.getText().toString().matches("\\d+")) return v.getText().toString();
        return "";
    }

    private static Intent next(Activity activity) {
        // peek waits without using up the intent; get then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityController<MainScreen> home() {
        // setup runs create, start and resume; the main looper is then run one second ahead so
        // posted and delayed work finishes before the test looks.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, startApp()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** Opens the drawer, if it is not open yet, as the home button does; its slide runs frame by frame. */
    private static void openDrawer(MainScreen main) {
        // Two passes of 40 frames of 16 ms, about 640 ms each, drawing after every frame so the
        // drawer's animation advances: the first pass settles pending work, the second plays the
        // opening slide.
        for (int n = 0; n < 2; n++) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                main.getWindow().getDecorView().draw(canvas);
            }
            // The home button is pressed only in the first pass and only when the drawer is
            // closed, so calling this on an open drawer does not close it.
            if (n == 0 && !main.getDrawerController().getDrawerLayout().isDrawerOpen(main.findViewById(R.id.left_drawer))) {
                shadowOf(main).clickMenuItem(android.R.id.home);
            }
        }
    }

    // ------------------------------------------------------------------ start

    /** A first start inits over the network; a start within the sleep time replays the stored answer; past it, back from the background, the app inits again. */
    @Test
    public void startInitsThenReplaysWithinSleepTime() {
        String init = "/Services/MobileApp/Init";
        ActivityController<MainScreen> controller = home();
        GBPreferenceManager prefs = new GBPreferenceManager(GBApplication.getInstance());
        // The stored init answer appears once the first network init is done.
        waitFor(() -> prefs.getLastInitResponse() != null);
        assertEquals(1, server.hits(init));
        // Clearing the in-memory answer makes the next start rebuild it from the stored one, and
        // the unchanged hit count shows no request went out.
        vars().initResponse = null;
        assertEquals(MainScreen.class.getName(), startApp().getComponent().getClassName());
        assertEquals(1, server.hits(init));
        // The replayed answer must parse like the first: three brands, the first with brand id 0.
        assertEquals(0, vars().initResponse.getPayload().getBrands().get(0).getBrandId());
        assertEquals(3, vars().initResponse.getPayload().getBrands().size());
        assertEquals("2", vars().getMoreBadgeText());

        controller.pause().stop();
        // One second past the maximum sleep time; both the in-memory sleep mark and the stored
        // last-init date are moved back by it, so the resume sees the app idle too long.
        long asleep = GBApplication.getInstance().getAppSettings().getMaxSleepTime() + 1000;
        vars().sleepTime = System.currentTimeMillis() - asleep;
        prefs.setLastInitDate(prefs.getLastInitDate() - asleep);
        // Returning from the background now starts InitScreen; once it finishes the server has
        // seen a second init.
        controller.restart().resume();
        InitScreen reinit = Robolectric.buildActivity(InitScreen.class, next(controller.get())).setup().get();
        waitFor(reinit::isFinishing);
        assertEquals(2, server.hits(init));
    }

    /** Action 1 shows the server's message and quits; action 0 shows a message as a toast, a store link in a dialog, and goes on. */
    @Test
    public void initActionsShowTheirMessage() throws IOException {
        // Turns the init answer's action from 0 with no message into 1 with a message, the case
        // that must stop the app.
        edit("config.json", "\"Action\":0,\"ActionMessage\":\"\"", "\"Action\":1,\"ActionMessage\":\"Please update the app.\"");
        InitScreen init = Robolectric.buildActivity(InitScreen.class).setup().get();
        waitFor(() -> dialogWith("Please update the app.") != null);
        click(dialogWith("Please update the app."), "Exit");
        // Exit finishes InitScreen without starting any other screen.
        assertTrue(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());

        // Back to action 0 but with the message kept, so the start goes on to MainScreen and the
        // message comes as a toast.
        edit("config.json", "\"Action\":1", "\"Action\":0");
        assertEquals(MainScreen.class.getName(), startApp().getComponent().getClassName());
        assertEquals("Please update the app.", ShadowToast.getTextOfLatestToast());

        // Clears the message and turns on the store link, so the dialog offers "Update" beside
        // "Continue".
        edit("config.json", "\"ActionMessage\":\"Please update the app.\",\"ActionAppStoreLinkEnabled\":false", "\"ActionMessage\":\"\",\"ActionAppStoreLinkEnabled\":true");
        init = Robolectric.buildActivity(InitScreen.class).setup().get();
        waitFor(() -> dialogWith("Continue") != null);
        assertNotNull(text(dialogWith("Continue").getWindow().getDecorView(), "Update"));
        click(dialogWith("Continue"), "Continue");
        assertEquals(MainScreen.class.getName(), next(init).getComponent().getClassName());
    }

    /** With the server down the failure dialog shows; Retry inits once the server is back. */
    @Test
    public void failedInitShowsFailureDialog() throws IOException {
        // With the server stopped, the init request fails and sets the failure flag.
        server.stop();
        InitScreen init = Robolectric.buildActivity(InitScreen.class).setup().get();
        String failed = "We could not start the app. Please check your internet connection and try again.";
        waitFor(() -> dialogWith(failed) != null);
        assertTrue(vars().failedInit);
        // The server is back before Retry, so the retried init reaches MainScreen.
        restartServer();
        click(dialogWith(failed), "Retry");
        assertEquals(MainScreen.class.getName(), next(init).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ home

    /** HomeScreenType 1 gives the grid of buttons with the search bar, 2 the slides; a tapped slide opens its section. */
    @Test
    public void homeShowsGridOrSlidesBySetting() throws IOException {
        MainScreen main = home().get();
        // The default data has HomeScreenType 1, so the grid fragment is used.
        assertTrue(main.getFragmentManager().findFragmentByTag("HomeGridFragment") instanceof HomeGridFragment);
        List<MainScreenButton> buttons = views(main.getWindow().getDecorView(), MainScreenButton.class);
        // Nine buttons are shown for the sections in the default data.
        assertEquals(9, buttons.size());
        for (MainScreenButton b : buttons) assertTrue(b.getText(), b.getHeight() <= buttons.get(0).getHeight()); // the grid's row height
        assertNotNull(main.getMainSearchBar());
        assertTrue(main.getMainSearchBar().isShown());

        // Both edits take effect only on a new start, so the old screen is finished and home
        // builds a fresh one.
        edit("config.json", "\"HomeScreenType\":1", "\"HomeScreenType\":2");
        edit("config.json", "\"HomeScreenSearchBar\":true", "\"HomeScreenSearchBar\":false");
        main.finish();
        main = home().get();
        assertNull(main.getMainSearchBar());
        assertEquals("Home", main.getActionBar().getTitle().toString());
        assertTrue(main.getFragmentManager().findFragmentByTag("HomeSlidesFragment") instanceof HomeSlidesFragment);
        // Four slides are shown; the tap on "Deals this week" must open the deals list.
        assertEquals(4, views(main.getWindow().getDecorView(), SlideView.class).size());
        ((View) text(main.getWindow().getDecorView(), "Deals this week").getParent()).performClick();
        assertEquals(DealsListScreen.class.getName(), next(main).getComponent().getClassName());
    }

    /** The home button opens the drawer, and each row opens its section. */
    @Test
    public void drawerRowsOpenTheirSections() {
        ActivityController<MainScreen> controller = home();
        MainScreen main = controller.get();
        openDrawer(main);
        assertTrue(main.getDrawerController().getDrawerLayout().isDrawerOpen(main.findViewById(R.id.left_drawer)));
        // The web row's icon loads later; the drawer is opened again afterwards so the row is
        // drawn with the icon in place.
        waitFor(() -> views(row(main, AppSections.WEBVIEW), ImageView.class).get(0).getDrawable() != null);
        openDrawer(main);
        assertEquals(1, text(row(main, AppSections.WEBVIEW), "Help").getLineCount()); // the web view's icon leaves the title its width
        // The two arrays are paired by index: each section id with the simple class name of the
        // screen its row must open.
        int[] sections = {AppSections.DEALS, AppSections.REWARDS, AppSections.GAMES, AppSections.TIRE_CARE, AppSections.WEBVIEW, AppSections.MORE};
        String[] screens = {"DealsListScreen", "RewardsScreen", "GamesHomeScreenOld", "TireCareScreen", "CancellingWebviewActivity", "MoreScreen"};
        for (int i = 0; i < sections.length; i++) {
            row(main, sections[i]).performClick();
            Intent opened = next(main);
            // The class name is matched after a dot, so only that exact simple name passes.
            assertTrue(opened.getComponent().getClassName(), opened.getComponent().getClassName().endsWith("." + screens[i]));
            // The home screen is cycled as if the user came back from the opened screen, then the
            // drawer is reopened if it closed.
            controller.pause().stop().restart().resume();
            openDrawer(main);
        }
        // The home row, tapped from home, starts no screen.
        row(main, AppSections.HOME).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The badges show the server's unread count, follow the count a MessagesCountQuery brings, and drop when a message from the drawer's list is read. */
    @Test
    public void badgesFollowMessagesCount() throws IOException {
        ActivityController<MainScreen> controller = home();
        MainScreen main = controller.get();
        openDrawer(main);
        assertEquals("2", badge(row(main, AppSections.MESSAGES)));
        assertEquals("", badge(row(main, AppSections.TIRE_CARE)));
        assertEquals("2", badge(button(main, AppSections.MESSAGES)));
        // Adds a message n3 to the server's list, so the server's unread count rises from 2 to 3.
        edit("messages.json", "[", "[{\"CampaignGuid\":\"n3\",\"Title\":\"New\",\"Body\":\"New\",\"Timestamp\":1800000000000},");
        row(main, AppSections.MORE).performClick();
        controller.pause().stop();
        // Opening More queries the message count again, which raises the shared More badge text to
        // 3.
        open(MoreScreen.class, next(main));
        waitFor(() -> "3".equals(vars().getMoreBadgeText()));
        // Resuming home redraws the drawer row and the home button with the new count.
        controller.restart().resume();
        openDrawer(main);
        assertEquals("3", badge(row(main, AppSections.MESSAGES)));
        assertEquals("", badge(row(main, AppSections.TIRE_CARE)));
        assertEquals("3", badge(button(main, AppSections.MESSAGES)));

        // The messages row opens the list of titles; the new message is tapped at position 0.
        row(main, AppSections.MESSAGES).performClick();
        waitFor(() -> dialogWith("New") != null);
        TextView title = text(dialogWith("New").getWindow().getDecorView(), "New");
        ((ListView) title.getParent()).performItemClick(title, 0, 0);
        controller.pause().stop();
        TextScreen message = open(TextScreen.class, next(main));
        // The screen shows the body "New" once the message has loaded; the server then counts it
        // read, and every badge is back to 2.
        waitFor(() -> "New".equals(message.getTextView().getText().toString()));
        controller.restart().resume();
        openDrawer(main);
        assertEquals("2", badge(row(main, AppSections.MESSAGES)));
        assertEquals("2", badge(button(main, AppSections.MESSAGES)));
        assertEquals("2", vars().getMoreBadgeText());
    }

    // ------------------------------------------------------------------ language

    private static final String RESTART = "The language has changed. Restart the app now to use it?";

    /** Choosing Spanish in the settings prompts the restart; a new translation version fetches the strings. */
    @Test
    public void languageChangeRestartsAndNewTranslationLoadsStrings() throws IOException {
        ActivityController<MainScreen> controller = home();
        MainScreen main = controller.get();
        assertNull(dialogWith(RESTART));
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intents.SettingsActivity settings = open(Intents.SettingsActivity.class, next(main));
        ListPreference language = (ListPreference) find(settings.getPreferenceScreen(), "Language");
        // The listener is called as a choice of "es" would call it; true means the change is
        // accepted.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "es"));
        settings.finish();
        // The restart prompt appears when home resumes after the settings screen closes.
        controller.pause().resume();
        Dialog prompt = dialogWith(RESTART);
        assertNotNull(prompt);
        click(prompt, "Yes");
        Intent restart = next(main);
        assertEquals(InitScreen.class.getName(), restart.getComponent().getClassName());
        InitScreen init = Robolectric.buildActivity(InitScreen.class, restart).setup().get();
        main = open(MainScreen.class, next(init));
        // After the restart the OK string is the Spanish "Aceptar"; the prompt is not shown again.
        assertEquals("Aceptar", GBApplication.getInstance().getAppSettings().getOkString());
        assertNull(dialogWith(RESTART));

        // The raised translation version, with a changed OK string, must make the next start fetch
        // the strings exactly once.
        edit("config.json", "\"TranslationVersionNumber\":1", "\"TranslationVersionNumber\":2");
        edit("config.json", "\"Aceptar\"", "\"Vale\"");
        main.finish();
        startApp();
        waitFor(() -> server.hits("/Services/MobileApp/Configurations/Strings") == 1);
        waitFor(() -> "Vale".equals(GBApplication.getInstance().getAppSettings().getOkString()));
    }

    /**
     * Depth-first search by exact title through nested groups; a match inside a group is searched
     * again to return it, and null means no match.
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.contentEquals(p.getTitle())) return p;
            if (p instanceof PreferenceGroup && find((PreferenceGroup) p, title) != null) return find((PreferenceGroup) p, title);
        }
        return null;
    }

    // ------------------------------------------------------------------ re-init

    /** A query answered with ErrorCode 5 (the server forgot the token) re-inits, then is retried. */
    @Test
    public void errorCode5ReinitsAndRetries() throws IOException {
        String count = "/Services/MobileApp/Messages/Count";
        MainScreen main = home().get();
        openDrawer(main);
        // Restarting the server loses the app's token, so the next count query fails and triggers
        // re-init.
        restartServer();
        row(main, AppSections.MORE).performClick();
        MoreScreen more = open(MoreScreen.class, next(main));
        Intent reinit = next(more);
        assertEquals(InitScreen.class.getName(), reinit.getComponent().getClassName());
        InitScreen init = Robolectric.buildActivity(InitScreen.class, reinit).setup().get();
        waitFor(init::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
        // The count query has been sent once, before the re-init.
        assertEquals(1, server.hits(count));
        // The init screen's RESULT_OK is handed back to More as its activity result, which retries
        // the query.
        shadowOf(more).receiveResult(reinit, Activity.RESULT_OK, null);
        waitFor(() -> server.hits(count) == 2);
        waitFor(() -> true);
        // The retry succeeds: no further re-init is started and More stays open.
        assertNull(shadowOf(more).getNextStartedActivity());
        assertFalse(more.isFinishing());
    }

    /** Each return from the init screen retries the query; the fifth one in a row gives up and quits. */
    @Test
    public void reinitRetriesFourTimesThenQuits() throws IOException {
        MainScreen main = home().get();
        openDrawer(main);
        restartServer();
        row(main, AppSections.MORE).performClick();
        MoreScreen more = open(MoreScreen.class, next(main));
        // The app never runs an init here, so every retry fails again and starts another re-init;
        // the first four results are retried.
        for (int i = 1; i <= 5; i++) {
            Intent reinit = next(more);
            assertFalse(more.isFinishing());
            shadowOf(more).receiveResult(reinit, Activity.RESULT_OK, null);
            waitFor(() -> true);
        }
        waitFor(more::isFinishing);
        // After the fifth return the app sets its quit flag, finishes More and shows the problem
        // toast.
        assertTrue(vars().quitingApp);
        assertEquals("This app encountered a problem.", ShadowToast.getTextOfLatestToast());
    }

    /** A screen asks for location updates while in front, stops once paused and asks again on resume. */
    @Test
    public void pausedScreenStopsItsLocationUpdates() {
        // Permission and an enabled GPS provider are set before home is created, so the screen can
        // register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainScreen> controller = home();
        int asked = gps.getLocationRequests(LocationManager.GPS_PROVIDER).size();
        controller.pause();
        // Pausing removes exactly one GPS request, and resuming adds it back.
        assertEquals(asked - 1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.resume();
        assertEquals(asked, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    // ------------------------------------------------------------------ rules

    /** A later init merges a stored style with the new one and never lowers a version. */
    @Test
    public void configurationMergeKeepsStoredValuesAndVersions() throws IOException {
        MainScreen main = home().get();
        // The new answer lowers the Styles version to 2 and gives Button a new background with no
        // text color.
        edit("config.json", "\"Styles\":{\"Version\":3", "\"Styles\":{\"Version\":2");
        edit("config.json", "\"Button\":{\"Type\":\"Button\",\"TextColor\":\"#FFFFFF\",\"BackgroundColor\":\"#3366CC\",", "\"Button\":{\"Type\":\"Button\",\"BackgroundColor\":\"#FF0000\",");
        main.finish();
        startApp();
        StyledView button = (StyledView) GBApplication.getInstance().getAppSettings().getGenericSetting("Button");
        // 0xFFFF0000 is the opaque form of "#FF0000", the new background; padding left 8 is kept
        // from the stored style.
        assertEquals(0xFFFF0000, button.getBackgroundColor().getNormal());
        assertEquals(8, button.getPadding().getLeft());
        // The stored version 3 stays, even though the newer answer carries 2.
        assertEquals(3, (int) GBApplication.getInstance().getDbWrapper().getVersion("Styles"));
    }

    /** An answer the app cannot process ends in the failure dialog, not a hang. */
    @Test
    public void unprocessableInitFails() throws IOException {
        // The translation version becomes the string "one" instead of a number, which the app
        // cannot process.
        edit("config.json", "\"Español\",\"TranslationVersionNumber\":1", "\"Español\",\"TranslationVersionNumber\":\"one\"");
        Robolectric.buildActivity(InitScreen.class).setup();
        waitFor(() -> dialogWith("We could not start the app. Please check your internet connection and try again.") != null);
    }
}
