/*
 * Robolectric tests that drive the More screen, the message text screen, the slide screens, the
 * tire care screen and the barcode scanner against the test server held in server, then check what
 * each screen shows, which intent it starts and what the server counted. Each test starts the app
 * with startApp, builds screens with open or an ActivityController, and waits with waitFor for
 * asynchronous loads before it asserts. The private helpers at the end walk the visible view tree:
 * views flattens it depth first, and texts, findText and images filter that list, so strings come
 * out in layout order.
 */
package com.solbetor.finder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.objects.SlideScheduleDependency;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.events.SlidesDirtyDataEvent;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.MoreScreen;
import com.solbetor.finder.screens.SlideScreen;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.TireCareScreen;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.home.MainScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import jim.h.common.android.lib.zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More, text, slides, tire care and the barcode scan. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreScreensTest extends AppTestCase {

    /** The More rows follow MoreButtonOrder, the messages row carries its badge, and each row opens what it names. */
    @Test
    public void moreRowsOpenWhatTheyName() {
        // openMore returns only once "Messages (2)" is shown, so the rows and the unread count are
        // loaded before the first assert.
        ActivityController<MoreScreen> controller = openMore();
        MoreScreen more = controller.get();
        // The order here is layout order, because texts walks the views depth first; the 2 in the
        // messages row is the server's unread count.
        assertEquals("[Messages (2), Account history, Deals, Scan a code, Rate this app, Share this app]", texts(more.findViewById(R.id.content_frame)).toString());
        assertEquals("More", more.getActionBar().getTitle().toString());

        // clickRow pauses and resumes the screen after each tap, so every row is tapped from a
        // resumed screen and each returned intent belongs to that tap alone.
        Intent web = clickRow(controller, "Account history");
        assertEquals(CancellingWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is built from the test server's port, so the web view is pointed at
        // /Loyalty/Account on the local server; the post data must be present, but its content is
        // not checked.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/Loyalty/Account", web.getStringExtra(CancellingWebviewActivity.URL));
        assertNotNull(web.getStringExtra(CancellingWebviewActivity.POST_DATA));
        assertEquals(DealsListScreen.class.getName(), clickRow(controller, "Deals").getComponent().getClassName());
        // The rate row links to the store page through the market scheme with the app's own
        // package name.
        assertEquals("market://details?id=" + more.getPackageName(), clickRow(controller, "Rate this app").getDataString());
        // The share row wraps its intent in a chooser, so only the chooser action is checked, not
        // the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, clickRow(controller, "Share this app").getAction());
    }

    /** The messages row lists the titles; a tapped one is loaded by its guid and shown, and the server counts it as read. */
    @Test
    public void tappedMessageIsShownAndCountedRead() {
        ActivityController<MoreScreen> controller = openMore();
        ((View) findText(controller.get().findViewById(R.id.content_frame), "Messages (2)").getParent()).performClick();
        // The list dialog can be showing before the titles arrive, so the wait needs both the
        // dialog and the "Spring deals" row.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Spring deals") != null);
        View titles = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The assert message prints every text found, so a failure shows what the dialog held.
        assertTrue(texts(titles).toString(), texts(titles).containsAll(List.of("Messages", "Welcome", "Spring deals")));
        View tapped = findText(titles, "Spring deals");
        // The title text view is itself the list row, so its parent is the ListView, and
        // getPositionForView gives the index that performItemClick needs.
        ListView list = (ListView) tapped.getParent();
        list.performItemClick(tapped, list.getPositionForView(tapped), 0);
        Intent message = shadowOf(controller.get()).getNextStartedActivity();
        // Only the guid is passed; TextScreen must load the body and title by it.
        assertEquals("a1f0c2d4-0002", message.getStringExtra("guid"));
        TextScreen text = open(TextScreen.class, message);
        // The body arrives asynchronously, so the test waits for any text before comparing.
        waitFor(() -> text.getTextView().getText().length() > 0);
        assertEquals("New coupons are waiting in the deals section.", text.getTextView().getText().toString());
        assertEquals("Spring deals", text.getActionBar().getTitle().toString());
        // The More row dropping from 2 to 1 shows the server counted the message as read.
        waitFor(() -> texts(controller.get().findViewById(R.id.content_frame)).contains("Messages (1)"));
    }

    /**
     * A home slide that names a slide screen opens it with the slides of its id, under its title; a change
     * that they and a home slide depend on reloads both, signed with the current token: no new init, no re-init screen.
     */
    @Test
    public void slideScreenShowsSlidesOfItsIdAndRefreshes() throws Exception {
        Intent main = startApp();
        // HomeScreenType 2 selects the slides home; it is set in the app settings here, before
        // MainScreen is created, rather than in config.json.
        GBApplication.getInstance().getAppSettings().addSetting("HomeScreenType", 2.0);
        MainScreen home = open(MainScreen.class, main);
        waitFor(() -> findText(home.findViewById(R.id.content_frame), "Member offers") != null);
        ((View) findText(home.findViewById(R.id.content_frame), "Member offers").getParent()).performClick();
        SlideScreen slides = open(SlideScreen.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> texts(slides.findViewById(R.id.content_frame)).contains("Our rewards program"));
        // The fragment's root view is the ListView of slides; this screen id has one slide.
        ListView list = (ListView) slides.getFragmentManager().findFragmentByTag("SlideFragment").getView();
        assertEquals(1, list.getAdapter().getCount());
        // Waits until exactly one image in the list has a drawable.
        waitFor(() -> images(list) == 1);
        assertEquals("Rewards", slides.getActionBar().getTitle().toString());

        // The two edits change the server's data for one slide of this screen and one home slide,
        // so a reload shows whether each list was fetched again.
        edit("slides.json", "Our rewards program", "Double points this week");
        edit("slides.json", "Play and win", "Play and win double");
        SlidesDirtyDataEvent dirty = new SlidesDirtyDataEvent(SlideScheduleDependency.Type.Loyalty);
        // The Loyalty dependency type resolves to slide schedule ids 102 and 200, the ones this
        // test expects to reload.
        assertEquals("[102, 200]", dirty.getSlideScheduleIdDependencyList().toString());
        // Posted on the default bus, so both the open slide screen and the home screen receive the
        // same event.
        EventBus.getDefault().post(dirty);
        waitFor(() -> texts(slides.findViewById(R.id.content_frame)).contains("Double points this week"));
        waitFor(() -> texts(home.findViewById(R.id.content_frame)).contains("Play and win double"));
        // One init hit means both reloads reused the current token instead of starting a new init.
        assertEquals(1, server.hits("/Services/MobileApp/Init"));
        // No activity was started, so no re-init screen was opened.
        assertEquals(null, shadowOf(slides).getNextStartedActivity());
    }

    /** The home menu's Refresh loads the home slides again, with their new content and a slide the server adds, and no new init. */
    @Test
    public void homeSlidesRefreshFromTheMenu() throws Exception {
        Intent main = startApp();
        GBApplication.getInstance().getAppSettings().addSetting("HomeScreenType", 2.0);
        MainScreen home = open(MainScreen.class, main);
        waitFor(() -> texts(home.findViewById(R.id.content_frame)).contains("Member offers"));
        // The list is taken before the refresh, so the waits below watch the same ListView the
        // refresh refills.
        ListView list = (ListView) home.getFragmentManager().findFragmentByTag("HomeSlidesFragment").getView();
        edit("slides.json", "Play and win", "Play and win double");
        // The replacement closes the last slide entry and appends a fourth slide: schedule id 104,
        // no dependencies, title "Tire care", section 16.
        edit("slides.json", "\"SlideScreenTitle\":\"Rewards\"}]", "\"SlideScreenTitle\":\"Rewards\"},{\"SlideScheduleId\":104,\"Dependencies\":[],\"Title\":\"Tire care\",\"Section\":16}]");
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        // Waits for the adapter to report five rows, the count once the added slide is in.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // A ListView creates views only for rows on screen, so selecting position 4 scrolls the
        // last row in where texts can see it.
        list.setSelection(4);
        waitFor(() -> texts(list).contains("Tire care"));
        assertEquals("[Deals this week, Play and win double, Member offers, Tire care]", texts(list).toString());
        assertEquals(1, server.hits("/Services/MobileApp/Init"));
    }

    /** Tire care shows its images and the live position, calls the number, and both actions reach the tracker. */
    @Test
    public void tireCareShowsLocationCallsAndTracks() {
        MainScreen main = open(MainScreen.class, startApp());
        // Goes through the section controller with TIRE_CARE, as a home tap would; the test passes
        // null for the second argument.
        main.getAppSectionController().clickedId(AppSections.TIRE_CARE, null);
        TireCareScreen care = open(TireCareScreen.class, shadowOf(main).getNextStartedActivity());
        View root = care.findViewById(R.id.content_frame);
        assertEquals(3, images(root));
        assertEquals("Roadside Assistance", care.getActionBar().getTitle().toString());
        List<String> shown = texts(root);
        // "---  ---" is shown before any location fix: latitude and longitude separated by two
        // spaces.
        assertTrue(shown.toString(), shown.containsAll(List.of("Call now", "Your current location", "---  ---")));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.42153);
        here.setLongitude(-75.69719);
        // The fix is stamped with the current time, so it counts as recent.
        here.setTime(System.currentTimeMillis());
        // Robolectric's location manager shadow hands this fix to the listeners the screen
        // registered.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The fix is shown in the same two-space format, for example 45.42153  -75.69719.
        waitFor(() -> texts(root).contains("45.42153  -75.69719"));

        findText(root, "Call now").performClick();
        Intent call = shadowOf(care).getNextStartedActivity();
        // ACTION_CALL places the call directly, unlike ACTION_DIAL, which only opens the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100199", call.getDataString());
        // Tracked actions 10 and 11 must each reach the server exactly once.
        waitFor(() -> server.getTrackedActions(10) == 1 && server.getTrackedActions(11) == 1);
    }

    /** The scanner row runs the scanner on a barcode image, sends the code and shows the server's answer. */
    @Test
    public void scanSendsBarcodeAndShowsServerMessage() throws Exception {
        ActivityController<MoreScreen> controller = openMore();
        Intent scan = startScan(controller);
        File png = new File(context().getCacheDir(), "code.png");
        // Encodes the code 400012345678 as a 200 by 200 QR matrix; the loop below copies it pixel
        // by pixel into an RGB image.
        BitMatrix matrix = new QRCodeWriter().encode("400012345678", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A set bit becomes a black pixel (0) and a clear bit a white one (0xFFFFFF).
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Written as a PNG to the cache dir; its path goes to the scanner in the IMAGE_PATH extra.
        ImageIO.write(image, "png", png);
        // setup runs create, start and resume, so the capture activity reads the file and sets its
        // result before get returns.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra(CaptureActivity.IMAGE_PATH, png.getPath())).setup().get();
        // RESULT_OK shows the code was decoded from the picture.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture result is handed back to More as its activity result, which sends the code
        // to the server.
        shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("Coupon: 10c off per gallon", awaitDialogText());
    }

    /** An empty manual entry is refused; the scanned code the server refuses: its message is shown all the same. */
    @Test
    public void refusedBarcodeShowsServerMessage() {
        ActivityController<MoreScreen> controller = openMore();
        Intent scan = startScan(controller);
        Robolectric.buildActivity(CaptureActivity.class, scan).setup(); // no picture: the code is typed
        // OK is pressed with the entry field empty.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // An always-true condition is passed, so nothing is awaited beyond the call itself.
        waitFor(() -> true);
        assertEquals("Please enter a code.", ShadowToast.getTextOfLatestToast());
        // The result intent is built with the scan's action and the code NOPE-1; the server's
        // refusal names the format, QR_CODE.
        shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, Intents.getQRIntent(scan.getAction(), "NOPE-1"));
        assertEquals("This code (QR_CODE) is not recognised.", awaitDialogText());
    }

    /** TextScreen with neither text nor guid closes; an unknown guid or slide screen id says so and closes. */
    @Test
    public void unknownOrMissingContentCloses() {
        startApp();
        // With no text and no guid extra, the screen is already finishing by the time open
        // returns.
        assertTrue(open(TextScreen.class, new Intent(context(), TextScreen.class)).isFinishing());
        TextScreen text = open(TextScreen.class, new Intent(context(), TextScreen.class).putExtra("guid", "no-such-guid"));
        waitFor(text::isFinishing);
        assertEquals("Sorry, this message cannot be retrieved at this time.", ShadowToast.getTextOfLatestToast());
        SlideScreen slides = open(SlideScreen.class, new Intent(context(), SlideScreen.class).putExtra("screen_id", 9));
        waitFor(slides::isFinishing);
        // The toast can come after finishing has begun, so its text is awaited, not read once.
        waitFor(() -> "There is no slide screen 9.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    private static Context context() {
        return GBApplication.getInstance();
    }

    private ActivityController<MoreScreen> openMore() {
        // Waiting for "Messages (2)" means the unread count has come back before any test looks at
        // the rows.
        ActivityController<MoreScreen> controller = openMore(startApp());
        waitFor(() -> texts(controller.get().findViewById(R.id.content_frame)).contains("Messages (2)"));
        return controller;
    }

    private static ActivityController<MoreScreen> openMore(Intent toMain) {
        MainScreen main = open(MainScreen.class, toMain);
        // The More intent comes from the section controller's MORE click on the home screen; it is
        // then built and set up from that intent.
        main.getAppSectionController().clickedId(AppSections.MORE, null);
        return Robolectric.buildActivity(MoreScreen.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps the row, comes back to the screen as the user does, and returns what the row opened. */
    private static Intent clickRow(ActivityController<MoreScreen> controller, String text) {
        ((View) findText(controller.get().findViewById(R.id.content_frame), text).getParent()).performClick();
        // peek waits without using up the intent, so the get below still returns it.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // Pausing and resuming plays the user's return from the opened screen before the next row
        // is tapped.
        controller.pause().resume();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** The scanner row, then the scanner warning's OK: returns the scanner's intent. */
    private static Intent startScan(ActivityController<MoreScreen> controller) {
        ((View) findText(controller.get().findViewById(R.id.content_frame), "Scan a code").getParent()).performClick();
        // Tapping the scanner row first shows a warning dialog; its OK starts the scanner.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        waitFor(() -> true);
        // The scanner is started for a result, so the request is read from the started-for-result
        // queue.
        Intent scan = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** The message of the dialog that shows up next. */
    private static String awaitDialogText() {
        // Waits until the latest dialog is showing and has its message view.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Pre-order depth-first walk that skips views that are not VISIBLE together with their whole
     * subtree; a hidden root gives an empty list.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<View>();
        if (root.getVisibility() == View.VISIBLE) {
            out.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Empty text views are dropped, so blank labels never appear in the lists the tests compare.
     */
    private static List<String> texts(View root) {
        return views(root).stream().filter(v -> v instanceof TextView && ((TextView) v).length() > 0)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /**
     * Exact match on the whole text; the first match in layout order is returned, or null when
     * none matches.
     */
    private static View findText(View root, String text) {
        return views(root).stream().filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).findFirst().orElse(null);
    }

    /**
     * Only ImageViews whose drawable is set are counted, so images still loading do not count.
     */
    private static long images(View root) {
        return views(root).stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).count();
    }
}
