package com.solbetor.finder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import BradeVik.IDView;
import jim.h.common.android.lib.zxing.CaptureActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DealsRewardsTest extends AppTestCase {
    private File data;

    /** The server answers from a copy of its data, which a test may edit. */
    @Before
    public void copyData() throws Exception {
        server.stop();
        data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        server = StubServer.start(0, data);
        System.setProperty("finder.webUrl", "http://127.0.0.1:" + server.getPort());
    }

    /** Job 8: section 5 lists coupons then deals, and a row opens the deal's details. */
    @Test
    public void dealsListShowsCouponsThenDealsAndOpensDetails() {
        DealsListScreen deals = (DealsListScreen) openSection("Deals");
        ListView list = waitForList(deals);
        assertEquals("[10c off per gallon, $1 off a snack, 2 coffees for $3, Free car wash with fill-up]", titles(list).toString());
        assertFalse(progressShowing());
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(deals).getNextStartedActivity();
        assertEquals(TextScreen.class.getName(), details.getComponent().getClassName());
        assertEquals("10c off per gallon", details.getStringExtra("screen title"));
    }

    /** Job 9: sign in with card and PIN shows the account and stores it; logout clears it. */
    @Test
    public void rewardsSignInShowsAccountAndLogoutClearsIt() {
        RewardsScreen rewards = (RewardsScreen) openSection("Rewards");
        waitIdle(rewards);
        signIn(rewards, "1234567890", "1234");
        GlobalVars vars = GBApplication.getInstance().getGlobalVars();
        assertTrue(vars.rewardsValidated);
        assertEquals("Welcome, Pat Driver.", ShadowToast.getTextOfLatestToast());
        assertEquals("25¢/g", text(rewards, "pricetext"));
        assertEquals(0.25f, vars.getDiscount(rewards), 0.001);
        assertEquals("[Fuel purchase, Car wash]", texts(rewards, "HistoryButton").toString());
        assertEquals("[Account history]", texts(rewards, "WebButton").toString());
        assertEquals(View.VISIBLE, view(rewards, "AccountDetailsButton").getVisibility());
        assertFalse(progressShowing());

        shadowOf(rewards).clickMenuItem(R.id.menu_logout);
        waitIdle(rewards);
        assertFalse(vars.rewardsValidated);
        assertFalse(GBApplication.getInstance().getAppSettings().isUserLoggedInToLoyalty());
        assertEquals("--- /g", text(rewards, "pricetext"));
        assertEquals(View.GONE, view(rewards, "AccountDetailsButton").getVisibility());
        assertFalse(progressShowing());
    }

    // ------------------------------------------------------------ helpers
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v instanceof IDView ? ((IDView) v).getID() : "") + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof ListView ? " count=" + ((ListView) v).getCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private StandardActivity openSection(String section) {
        MainScreen main = open(MainScreen.class, startApp());
        waitFor(() -> true);
        find(main.getWindow().getDecorView(), View.class, section).get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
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

    /** Waits until no progress dialog is up or the screen closes. */
    private static void waitIdle(Activity activity) {
        waitFor(() -> true);
        try { waitFor(() -> !progressShowing() || activity.isFinishing()); } catch (AssertionError e) { dump(activity.getWindow().getDecorView(), ""); System.out.println("toast " + ShadowToast.getTextOfLatestToast()); throw e; }
    }

    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomProgressDialog && d.isShowing()) return true;
        return false;
    }

    private static ListView waitForList(Activity activity) {
        waitFor(() -> !find(activity.getWindow().getDecorView(), ListView.class, "List").isEmpty());
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, "List").get(0);
        try { waitFor(() -> list.getChildCount() == list.getCount()); } catch (AssertionError e) { System.out.println("count " + list.getCount() + " children " + list.getChildCount() + " h=" + list.getHeight() + " finishing=" + activity.isFinishing()); dump(activity.getWindow().getDecorView(), ""); throw e; }
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(find(list.getChildAt(i), TextView.class, "Title").get(0).getText().toString());
        return titles;
    }

    private static View view(Activity activity, String id) {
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
