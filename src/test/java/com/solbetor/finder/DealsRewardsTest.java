/*
 * Robolectric tests that drive the Deals and Rewards screens: each test opens a screen from the
 * main screen or from an intent it captures, acts on views found by their style id, and checks
 * list rows, texts, toasts, started intents and the shared sign-in state in GlobalVars. The
 * helpers at the end walk the decor view tree to find views, wait for progress dialogs and list
 * rows to settle, and stand in for the camera by encoding a CODE_128 picture with ZXing and
 * handing its file path to the capture activity. Several tests rewrite config.json or
 * promotions.json in the data folder before the screen loads them.
 */
package com.solbetor.finder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.screens.rewards.RewardsScreen;
import com.solbetor.finder.ui.dialogs.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import BradeVik.IDView;
import jim.h.common.android.lib.zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real pixel storage, which scan and barcode need: the pixels set for the
 * encoded picture and the pixels read back from the barcode screen must survive for ZXing to
 * decode them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DealsRewardsTest extends AppTestCase {
    /** Section 5 lists the coupons then the deals, and a row opens the deal's details. */
    @Test
    public void dealsListShowsCouponsThenDealsAndOpensDetails() {
        // openSection builds whatever class the drawer row's intent names, so this cast holds only
        // while the Deals row starts DealsListScreen.
        DealsListScreen deals = (DealsListScreen) openSection("Deals");
        ListView list = waitForList(deals);
        assertEquals("[10c off per gallon, $1 off a snack, 2 coffees for $3, Free car wash with fill-up]", titles(list).toString());
        // A filled list does not prove the loading dialog was dismissed, so that is checked on its
        // own.
        assertFalse(progressShowing());
        assertEquals("Deals", deals.getActionBar().getTitle().toString());
        // Position 2 is the third row, the first deal after the two coupons, so the details screen
        // carries that deal's title.
        shadowOf(list).performItemClick(2);
        Intent details = shadowOf(deals).getNextStartedActivity();
        assertEquals(TextScreen.class.getName(), details.getComponent().getClassName());
        assertEquals("2 coffees for $3", details.getStringExtra("screen title"));
    }

    /** A scanned card and its PIN sign in; the account is shown and stored; logout clears it. */
    @Test
    public void rewardsScanSignInShowsAccountAndLogoutClearsIt() throws Exception {
        RewardsScreen rewards = (RewardsScreen) openSection("Rewards");
        waitIdle(rewards);
        assertTrue(rewards.getActionBarMenu().findItem(R.id.menu_scan).isVisible());
        // scan fills MemberNumber from the decoded barcode; only the PIN is typed by hand.
        scan(rewards, "1234567890");
        assertEquals("1234567890", text(rewards, "MemberNumber"));
        ((TextView) view(rewards, "PinCode")).setText("1234");
        view(rewards, "SignInButton").performClick();
        waitIdle(rewards);

        // GlobalVars belongs to the application, not the screen, so the same object is read again
        // after logout below.
        GlobalVars vars = GBApplication.getInstance().getGlobalVars();
        assertTrue(vars.rewardsValidated);
        // The discount is a float, so it is compared within 0.001; the same 0.25 appears below as
        // 25¢/g.
        assertEquals(0.25f, vars.getDiscount(rewards), 0.001);
        assertEquals("1200", new GBPreferenceManager(rewards).getPoints());
        assertEquals("Welcome, Pat Driver.", ShadowToast.getTextOfLatestToast());
        assertEquals("25¢/g", text(rewards, "pricetext"));
        assertEquals("1234567890", text(rewards, "CardNumber"));
        assertEquals(Color.WHITE, ((TextView) view(rewards, "CardNumber")).getCurrentTextColor()); // on the dark card
        assertEquals(View.GONE, view(rewards, "SignIn").getVisibility());
        assertEquals(View.VISIBLE, view(rewards, "AccountDetailsButton").getVisibility());
        assertEquals("Account details Show barcode", text(rewards, "AccountDetailsButton") + " " + text(rewards, "barcode_button"));
        // barcode opens the barcode screen, decodes its picture and returns the number, which must
        // match the signed-in card.
        assertEquals("1234567890", barcode(rewards));
        assertEquals("[Fuel purchase, Car wash]", texts(rewards, "HistoryButton").toString());
        assertEquals("[Account history]", texts(rewards, "WebButton").toString());
        assertTrue(rewards.getActionBarMenu().findItem(R.id.menu_logout).isVisible());
        assertFalse(progressShowing());
        view(rewards, "HistoryButton").performClick();
        assertEquals("Fuel purchase", shadowOf(rewards).getNextStartedActivity().getStringExtra("screen title"));
        rewards.enableButtons(); // as back from the history
        view(rewards, "WebButton").performClick();
        Intent page = shadowOf(rewards).getNextStartedActivity();
        // The web button starts a web view with POST data instead of loading the page itself; post
        // replays that request against the stub server so the page's content can be checked.
        String html = post(page.getStringExtra(CancellingWebviewActivity.URL), page.getStringExtra(CancellingWebviewActivity.POST_DATA));
        assertTrue(html, html.contains("<h2>Pat Driver</h2><p>Card 1234567890</p>") && html.contains("Fuel purchase"));

        shadowOf(rewards).clickMenuItem(R.id.menu_logout);
        waitIdle(rewards);
        assertFalse(vars.rewardsValidated);
        assertFalse(GBApplication.getInstance().getAppSettings().isUserLoggedInToLoyalty());
        // With no validated card the price text falls back to the dashes placeholder.
        assertEquals("--- /g", text(rewards, "pricetext"));
        assertEquals(View.VISIBLE, view(rewards, "SignIn").getVisibility());
        assertEquals(View.GONE, view(rewards, "AccountDetailsButton").getVisibility());
        // Once the history rows are removed no view has the HistoryButton id, so texts gives an
        // empty list.
        assertEquals("[]", texts(rewards, "HistoryButton").toString());
        assertFalse(progressShowing());
    }

    /** A wrong PIN leaves the card signed out with the server's message; a second password is asked where the program has one. */
    @Test
    public void rewardsSignInErrorsAndSecondPassword() throws Exception {
        // The flag is switched before the section opens, so every sign-in in this test goes
        // through the second password prompt.
        edit("config.json", "\"HasPassword2\":false", "\"HasPassword2\":true");
        RewardsScreen rewards = (RewardsScreen) openSection("Rewards");
        waitIdle(rewards);
        GlobalVars vars = GBApplication.getInstance().getGlobalVars();

        // The second password is asked even for a wrong PIN; the PIN error only appears as a toast
        // after the prompt is answered.
        signIn(rewards, "1234567890", "9999");
        answerPassword2("blue");
        assertEquals("The card number or PIN is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(vars.rewardsValidated);
        assertEquals(View.VISIBLE, view(rewards, "SignIn").getVisibility());
        assertFalse(GBApplication.getInstance().getAppSettings().isUserLoggedInToLoyalty());
        assertFalse(progressShowing());

        // This card has a correct PIN but the red answer is refused, so the sign-in stays off
        // until the right answer is given.
        signIn(rewards, "5555000011", "0000");
        answerPassword2("red");
        assertEquals("The second password is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(vars.rewardsValidated);

        signIn(rewards, "5555000011", "0000");
        answerPassword2("blue");
        assertTrue(vars.rewardsValidated);
        // This card's discount is shown in dollars, unlike the cents format of the first card.
        assertEquals("$ 1.50 /g", text(rewards, "pricetext"));
        assertEquals("5555000011", text(rewards, "CardNumber"));
        assertEquals("5555000011", barcode(rewards));
        assertFalse(progressShowing());
    }

    /** A scan may drop its last digit; a code the card number field cannot take gives the invalid-barcode dialog, whose Retry scans again. */
    @Test
    public void scannedCardNumbersAreTrimmedAndChecked() throws Exception {
        // With the flag on, the scanned text loses its last character before it reaches the card
        // number field.
        edit("config.json", "\"DropLastScannedDigit\":false", "\"DropLastScannedDigit\":true");
        RewardsScreen rewards = (RewardsScreen) openSection("Rewards");
        waitIdle(rewards);
        // Eleven digits go in and the last is dropped: 12345678905 becomes 1234567890.
        scan(rewards, "12345678905");
        assertEquals("1234567890", text(rewards, "MemberNumber"));

        // Letters and a dash cannot go in the field, so it keeps the earlier number and the
        // invalid-barcode dialog opens.
        scan(rewards, "CARD-77A");
        assertEquals("1234567890", text(rewards, "MemberNumber"));
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        assertEquals("This barcode cannot be used.", find(invalid.getWindow().getDecorView(), TextView.class, "Message").get(0).getText().toString());
        find(invalid.getWindow().getDecorView(), View.class, "PositiveButton").get(0).performClick();
        // peek leaves the retried scan in the queue; only its target class is checked.
        assertEquals(CaptureActivity.class.getName(), shadowOf(rewards).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The registration button opens the service's registration page; reaching its success page is announced. */
    @Test
    public void rewardsRegistrationWebView() {
        RewardsScreen rewards = (RewardsScreen) openSection("Rewards");
        waitIdle(rewards);
        view(rewards, "GetPinButton").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(rewards).getNextStartedActivityForResult();
        assertEquals(url("/Loyalty/Register"), opened.intent.getStringExtra(CancellingWebviewActivity.URL));
        // The registration page is built from the exact intent the screen started, so it gets the
        // same URL extra.
        Activity page = Robolectric.buildActivity(CancellingWebviewActivity.class, opened.intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class).get(0);
        // Asking the web view client to load the Registered path is what the page reacts to: it
        // finishes with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url("/Loyalty/Registered"));
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities, so the page's result code and
        // intent are delivered by hand.
        shadowOf(rewards).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> true);
        assertEquals("Thank you for registering.", ShadowToast.getTextOfLatestToast());
    }

    /** Deals for one station; only coupons; only deals on a tap of the section; none on return, shown once; offline the screen closes, loading nothing. */
    @Test
    public void dealsForOneStationOnlyCouponsOnlyDealsOrNone() throws Exception {
        MainScreen main = open(MainScreen.class, startApp());
        // Station 1 has three of the promotions: the $1 snack coupon is not among them.
        new Intents(main).startPromotions(1);
        ListView list = waitForList(open(DealsListScreen.class, shadowOf(main).getNextStartedActivity()));
        assertEquals("[10c off per gallon, 2 coffees for $3, Free car wash with fill-up]", titles(list).toString());

        String all = new String(Files.readAllBytes(new File(data, "promotions.json").toPath()), StandardCharsets.UTF_8);
        String[] lines = all.split("\n");
        write("promotions.json", "[" + lines[3] + lines[4] + "]");
        main.getAppSectionController().openSection(AppSections.DEALS, null);
        ActivityController<DealsListScreen> deals = Robolectric.buildActivity(DealsListScreen.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("[CouponRow, CouponRow]", rowIds(waitForList(deals.get())).toString());

        write("promotions.json", "[" + lines[1] + lines[2].replaceAll(",\\s*$", "") + "]");
        // A tap on the Deals section reloads from the rewritten file on the open screen.
        view(deals.get(), "Deals").performClick();
        waitIdle(deals.get());
        assertEquals("[DealRow, DealRow]", rowIds(waitForList(deals.get())).toString());

        write("promotions.json", "[]");
        // Two pause and resume cycles with an empty file must still leave exactly one no-deals
        // text, not one per return.
        deals.pause().resume();
        waitIdle(deals.get());
        deals.pause().resume();
        waitIdle(deals.get());
        View root = deals.get().getWindow().getDecorView();
        assertTrue(find(root, ListView.class, "List").isEmpty());
        assertEquals("[There are no deals right now.]", texts(deals.get(), "promotionScreenNoPromotionAvailable").toString());

        // A null active network makes the app see no connection before the section is opened
        // again.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.getAppSectionController().openSection(AppSections.DEALS, null);
        DealsListScreen offline = open(DealsListScreen.class, shadowOf(main).getNextStartedActivity());
        waitIdle(offline);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
        // The screen closes before it creates a progress dialog, so none is left to dismiss.
        assertEquals(null, offline.getProgressDialog());
        assertTrue(find(offline.getWindow().getDecorView(), ListView.class, "List").isEmpty());
    }

    // ------------------------------------------------------------ helpers

    /** The page a web view shows once it has posted the data to the address. */
    private static String post(String address, String data) throws Exception {
        // setDoOutput makes the request a POST; writing the body sends it, and reading the input
        // stream returns the page the server answers with.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String url(String path) {
        // The stub server listens on loopback at whatever port it was given, so addresses are
        // built from its port each time.
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private void write(String file, String text) throws Exception {
        // Files.write replaces the whole file, so the next load sees only the new text.
        Files.write(new File(data, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the drawer row of the section on the main screen and returns the screen it starts. */
    private StandardActivity openSection(String section) {
        MainScreen main = open(MainScreen.class, startApp());
        // The drawer rows appear only after the main screen has loaded, so the click waits for the
        // row with this id.
        waitFor(() -> !find(main.getWindow().getDecorView(), View.class, section).isEmpty());
        view(main, section).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
            // Whatever activity the row started is opened under its own class; a missing class
            // fails the test as an assertion instead of a checked exception.
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(StandardActivity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void signIn(RewardsScreen rewards, String number, String pin) {
        ((TextView) view(rewards, "MemberNumber")).setText(number);
        ((TextView) view(rewards, "PinCode")).setText(pin);
        view(rewards, "SignInButton").performClick();
        waitIdle(rewards);
    }

    /**
     * The latest dialog must be the second password prompt; a different dialog fails the message
     * check before anything is typed.
     */
    private static void answerPassword2(String password) {
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Enter your second password", find(popup, TextView.class, "message").get(0).getText().toString());
        find(popup, TextView.class, "name").get(0).setText(password);
        find(popup, View.class, "PositiveButton").get(0).performClick();
        // With a null activity the wait ends only when no progress dialog is showing.
        waitIdle(null);
    }

    /** The barcode button's screen: titled by the service, a barcode as wide as the screen, decoded, and the same number under it. */
    private static String barcode(RewardsScreen rewards) throws Exception {
        view(rewards, "barcode_button").performClick();
        TextScreen screen = open(TextScreen.class, shadowOf(rewards).getNextStartedActivity());
        rewards.enableButtons(); // as back from the barcode
        assertEquals("Your rewards card", screen.getActionBar().getTitle().toString());
        // Index 1 of the compound drawables is the top one, so the barcode sits above the number
        // text.
        Bitmap bitmap = ((BitmapDrawable) screen.getTextView().getCompoundDrawables()[1]).getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The bitmap's width must equal the display width, as the barcode is drawn as wide as the
        // screen.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, width);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the ARGB pixels into black and white for the reader; a failed
        // decode throws and fails the test.
        String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        assertEquals(decoded, screen.getTextView().getText().toString());
        return decoded;
    }

    /** Scans a card: the scanner decodes a barcode picture of the text and its result returns to the screen. */
    private void scan(RewardsScreen rewards, String text) throws Exception {
        shadowOf(rewards).clickMenuItem(R.id.menu_scan);
        ShadowActivity.IntentForResult started = shadowOf(rewards).getNextStartedActivityForResult();
        // A 400 by 100 CODE_128 matrix; each true cell becomes black and each false cell white
        // below.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 100);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) for (int y = 0; y < matrix.getHeight(); y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the file decodes to the same modules; the quality argument does not
        // change PNG output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        File png = new File(data, "scan.png");
        Files.write(png.toPath(), out.toByteArray());
        started.intent.putExtra(CaptureActivity.IMAGE_PATH, png.getPath());
        // Only create is run, and the capture activity's result is read straight after it.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get();
        // The capture result is delivered to the Rewards screen by hand, as Robolectric does not
        // pass results between activities.
        shadowOf(rewards).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitFor(() -> true);
    }

    /** Waits until no progress dialog is up or the screen closes. */
    private static void waitIdle(Activity activity) {
        // The first wait has a condition that holds at once; only the second one depends on the
        // dialog or the screen.
        waitFor(() -> true);
        // && binds tighter than ||, so a null activity never reaches isFinishing.
        waitFor(() -> !progressShowing() || activity != null && activity.isFinishing());
    }

    private static boolean progressShowing() {
        // Only a CustomProgressDialog that is still showing counts; other dialogs, such as an
        // error dialog, are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomProgressDialog && d.isShowing()) return true;
        return false;
    }

    private static ListView waitForList(Activity activity) {
        // The list view appears only after the data arrives, and the rows are counted only when
        // every adapter item has a child view.
        waitFor(() -> !find(activity.getWindow().getDecorView(), ListView.class, "List").isEmpty());
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, "List").get(0);
        waitFor(() -> list.getChildCount() == list.getCount());
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Only laid-out children are read, and each row's first Title view gives its title.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(find(list.getChildAt(i), TextView.class, "Title").get(0).getText().toString());
        return titles;
    }

    private static List<String> rowIds(ListView list) {
        List<String> ids = new ArrayList<String>();
        // Each row must be an IDView; any other row type throws ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) ids.add(((IDView) list.getChildAt(i)).getID());
        return ids;
    }

    private static View view(Activity activity, String id) {
        // The first view with the id in layout order; no match throws IndexOutOfBoundsException.
        return find(activity.getWindow().getDecorView(), View.class, id).get(0);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static List<String> texts(Activity activity, String id) {
        List<String> texts = new ArrayList<String>();
        for (TextView t : find(activity.getWindow().getDecorView(), TextView.class, id)) texts.add(t.getText().toString());
        return texts;
    }

    /** Views of the type whose style id is the given one, in layout order. */
    private static <T extends View> List<T> find(View root, Class<T> type, String id) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root) && root instanceof IDView && id.equals(((IDView) root).getID())) found.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type, id));
        return found;
    }
}
