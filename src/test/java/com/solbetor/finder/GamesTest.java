/*
 * Robolectric tests for the games section: the old games home screen, Bubble Pop and Spin & Win,
 * each reached from the main screen or an Intents start call. Tests set chances, start credits and
 * prize set by rewriting numbers in games.json through setGames, then drive buttons and dialogs
 * found by their visible text, and check credits, leaders, started intents and whether a screen
 * closes. Results of started pages are passed back by hand with receiveResult, and server failures
 * are produced by stopping the stub server and starting a fresh one. The helpers here are
 * package-visible and use waitFor after each click.
 */
package com.solbetor.finder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import BradeVik.StyledLinearLayout;

import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.controllers.commands.AppSectionController;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.games.GamesHomeScreenOld;
import com.solbetor.finder.screens.games.bubblepop.BubblePopGameScreen;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopButton;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopPlayButton;
import com.solbetor.finder.screens.games.spinandwin.SpinAndWinGameScreen;
import com.solbetor.finder.screens.games.spinandwin.components.ReelView;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.screens.rewards.RewardsScreen;
import com.solbetor.finder.ui.RewardsCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesTest extends AppTestCase {
    /** The win sound, as the device would have it. */
    @Before
    public void addSounds() {
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared; this gives the win sound a 500 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solbetor.finder/" + R.raw.gm_pb_win), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Section 4 signs in by the device and its buttons show leaders, stats, prizes and take a credit code. */
    @Test
    public void gamesHomeSignsInAndOpensItsButtons() {
        GamesHomeScreenOld home = openHome();
        // Sign-in happens in the background, so the buttons are only checked once the controller
        // reports it.
        waitFor(() -> GamesController.isSignedIn(home));
        assertEquals("Games", home.getActionBar().getTitle().toString());
        // This text helper clicks the button over the label and reads the TextScreen it opens; it
        // is not the view text reader of the deals tests.
        assertTrue(text(home, "Leaders").startsWith("1. Player: 0 credits won"));
        assertTrue(text(home, "My Stats").contains("Credits: 30"));
        assertTrue(text(home, "Prizes").contains("Free car wash: One free car wash. (100 to win until 12/31/2030)"));
        // The code bonus10 is worth 10 credits: 30 before, 40 after.
        click(buttonOver(home, "Get Credits"));
        Dialog entry = dialog("Enter your code");
        find(entry.getWindow().getDecorView(), EditText.class).get(0).setText("bonus10");
        clickText(entry, "OK");
        dialog("You earned 10 credits.");
        assertTrue(text(home, "My Stats").contains("Credits: 40"));
    }

    /** Bubble Pop asks for the terms, a card is played and popped; a credit win and a prize win are shown, and the name the win asks for leads the leaders. */
    @Test
    public void bubblePopPlaysCreditAndPrizeCards() throws IOException {
        // A win chance of 1 and a prize chance of 0 make every card a credit win.
        setGames("WinChance", 1, "PrizeChance", 0);
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        // The second Play! button in layout order is Bubble Pop; the first is Spin & Win.
        click(buttonsOver(home, "Play!").get(1));
        BubblePopGameScreen game = openGame(next(home));
        BubblePopButton[] bubbles = playCard(game);
        // Each bubble is popped exactly when it is a credit win, so the three popped bubbles hold
        // the win.
        for (BubblePopButton bubble : bubbles) assertEquals(bubble.getState() == BubblePopButton.STATE_POPPED, bubble.isCreditsWin());
        clickText(dialog("Leader board"), "OK");
        Dialog name = dialog("Your name for the leaders");
        find(name.getWindow().getDecorView(), EditText.class).get(0).setText("Ace");
        clickText(name, "OK");
        String stats = open(TextScreen.class, next(game)).getTextView().getText().toString();
        int won = Integer.parseInt(stats.replaceAll("(?s).*Credits Won: (\\d+).*", "$1"));
        // Credits start at 30 and a card costs 3, so the total must be 27 plus what was won.
        assertTrue(won > 0 && stats.contains("Credits: " + (27 + won)));
        click(label(game, "Leaders"));
        assertEquals("1. Ace: " + won + " credits won", open(TextScreen.class, next(game)).getTextView().getText().toString());

        // Only the prize chance changes; the win stays 1, and this card gives a prize that sends
        // the player to the deals and closes the game.
        setGames("PrizeChance", 1);
        playCard(game);
        clickText(dialog("See coupon"), "See coupon");
        assertEquals(DealsListScreen.class.getName(), next(game).getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    /** Spin and win shows credits and prizes; a spin spends its bet and the reels stop on the win. */
    @Test
    public void spinAndWinSpinsToAWin() throws IOException {
        setGames("WinChance", 1, "PrizeChance", 0);
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        // The first Play! button is Spin & Win.
        click(buttonsOver(home, "Play!").get(0));
        SpinAndWinGameScreen game = open(SpinAndWinGameScreen.class, next(home));
        assertEquals("Spin & Win", game.getActionBar().getTitle().toString());
        waitFor(() -> label(game, "Prizes to win:") != null);
        assertEquals("Credits: 30", label(game, "Credits:").getText().toString());
        assertTrue(label(game, "Prizes to win:").getText().toString().contains("Free coffee: A free coffee at any station."));
        // A spin costs its 6 credit bet at once: 30 becomes 24 before the reels stop.
        click(label(game, "Spin: 6 credits"));
        assertEquals("Credits: 24", label(game, "Credits:").getText().toString());
        waitFor(() -> label(game, "You won") != null);
        // Every non-digit is removed, so the label's only number must be the amount won.
        int won = Integer.parseInt(label(game, "You won").getText().toString().replaceAll("\\D", ""));
        // At least 12 means the win is at least twice the 6 credit bet.
        assertTrue(won >= 12);
        assertEquals("Credits: " + (24 + won), label(game, "Credits:").getText().toString());
    }

    /** A closed spin and win ends its reels' threads. */
    @Test
    public void closedSpinAndWinEndsItsReels() {
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        new Intents(home).startSpinAndWinGame();
        // Reel threads left by earlier tests are recorded first, so only the three this game
        // starts are counted.
        Set<Thread> earlier = reelThreads();
        ActivityController<SpinAndWinGameScreen> game = Robolectric.buildActivity(SpinAndWinGameScreen.class, next(home)).setup();
        waitFor(() -> label(game.get(), "Credits:") != null);
        Set<Thread> reels = reelThreads();
        reels.removeAll(earlier);
        assertEquals(3, reels.size());
        game.pause().stop().destroy();
        // Destroying the game must end every one of its reel threads, not just stop drawing them.
        waitFor(() -> reels.stream().noneMatch(Thread::isAlive));
    }

    /** A sign-in that fails shows why, and the game closes once that is read. */
    @Test
    public void failedSignInShowsWhyBeforeClosing() throws IOException {
        MainScreen main = open(MainScreen.class, startApp());
        new Intents(main).startSpinAndWinGame();
        // The intent is taken before the server is replaced, so the game starts against the fresh
        // server and its sign-in fails.
        Intent intent = next(main);
        server.stop();
        server = StubServer.start(0);
        SpinAndWinGameScreen game = open(SpinAndWinGameScreen.class, intent);
        Dialog failed = dialog("Error connecting to the server.");
        // The error stays on screen and the game stays open until OK is pressed.
        assertFalse(game.isFinishing());
        clickText(failed, "OK");
        assertTrue(game.isFinishing());
    }

    /**
     * Each login type signs in its own way, and a changed type drops the earlier sign-in: a testing
     * name, a social network picked on the server's page (the pressed button is replayed), and the
     * loyalty card through RewardsScreen.
     */
    @Test
    public void loginTypesSignInTheirOwnWay() {
        AppSettings settings = GBApplication.getInstance().getAppSettings();
        // Login type 2 asks for a testing name in an alert dialog before signing in.
        settings.addSetting("GamesLoginType", 2);
        GamesHomeScreenOld home = openHome();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        find(nameDialog.getWindow().getDecorView(), EditText.class).get(0).setText("tester");
        click(nameDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> GamesController.isSignedIn(home));

        // A changed type drops the sign-in made above, so the new home screen starts signed out.
        settings.addSetting("GamesLoginType", 4);
        GamesHomeScreenOld social = open(GamesHomeScreenOld.class, new Intent(home, GamesHomeScreenOld.class));
        assertFalse(GamesController.isSignedIn(social));
        click(buttonOver(social, "Leaders"));
        Intent login = next(social);
        CancellingWebviewActivity page = open(CancellingWebviewActivity.class, login);
        WebView web = find(page.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(login.getStringExtra(CancellingWebviewActivity.URL), shadowOf(web).getLastLoadedUrl());
        // Picking social network 2 on the server's page ends the login; the page returns its
        // result code only.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "?SocialNetworkId=2");
        shadowOf(social).receiveResult(login, shadowOf(page).getResultCode(), null);
        // After the login result arrives, the Leaders press is replayed, so the Leaders screen
        // opens without a second click.
        assertEquals("Leaders", next(social).getStringExtra("screen title"));
        assertEquals(2, GamesController.getSocialMedia(social));

        settings.addSetting("GamesLoginType", 1);
        GamesHomeScreenOld loyalty = open(GamesHomeScreenOld.class, new Intent(home, GamesHomeScreenOld.class));
        assertFalse(GamesController.isSignedIn(loyalty));
        // Login type 1 goes through the loyalty card, asked in two dialogs before RewardsScreen
        // opens.
        clickText(dialog("To play"), "Yes");
        clickText(dialog("Have you registered"), "Yes - Sign in");
        Intent rewardsIntent = next(loyalty);
        RewardsScreen rewards = open(RewardsScreen.class, rewardsIntent);
        RewardsCard card = find(rewards.getWindow().getDecorView(), RewardsCard.class).get(0);
        card.getMemberNumber().setText("1234567890");
        card.getPinCode().setText("1234");
        click(card.getSignInButton());
        waitFor(() -> GBApplication.getInstance().getGlobalVars().rewardsValidated);
        // RESULT_OK from RewardsScreen is delivered by hand once the card is validated, which lets
        // the games screen finish its sign-in.
        shadowOf(loyalty).receiveResult(rewardsIntent, Activity.RESULT_OK, null);
        waitFor(() -> GamesController.isSignedIn(loyalty));
    }

    /** Too few credits: Bubble Pop asks for more and will not play, spin and win will not spin. */
    @Test
    public void tooFewCreditsStopPlay() throws IOException {
        // Two start credits are fewer than the 3 a Bubble Pop card costs and the 3 a spin costs
        // below.
        setGames("StartCredits", 2);
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        click(buttonsOver(home, "Play!").get(1));
        BubblePopGameScreen game = openGame(next(home));
        Dialog more = dialog("You need more credits to play.");
        assertEquals("bubblepopscreenmorecreditsdialog", find(more.getWindow().getDecorView(), StyledLinearLayout.class).get(0).getID());
        clickText(more, "OK");
        BubblePopPlayButton play = find(game.getWindow().getDecorView(), BubblePopPlayButton.class).get(0);
        assertFalse(play.isEnabled());
        click(play);
        // A disabled play button handles no click and opens no new dialog.
        assertFalse(play.isEnabled() || ShadowDialog.getLatestDialog().isShowing());

        new Intents(home).startSpinAndWinGame();
        SpinAndWinGameScreen spin = open(SpinAndWinGameScreen.class, next(home));
        waitFor(() -> label(spin, "Credits:") != null);
        // With 2 credits the 3 credit spin is refused and the count stays at 2.
        click(label(spin, "Spin: 3 credits"));
        dialog("You need 3 credits to spin.");
        assertEquals("Credits: 2", label(spin, "Credits:").getText().toString());
    }

    /**
     * A card the server refuses shows why and restarts the game, which keeps the sound choice and
     * the accepted terms and opens prizes, leaders, help and terms; a card that cannot reach the
     * server closes it.
     */
    @Test
    public void refusedCardsRestartOrCloseTheGame() throws IOException {
        // With no pairs, setGames writes the file back as read.
        setGames();
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        new Intents(home).startBubblePopGame();
        BubblePopGameScreen game = openGame(next(home));
        // The first image button in the content is the sound switch; turning it off is checked
        // after the restart.
        View soundButton = find(game.findViewById(android.R.id.content), ImageButton.class).get(0);
        click(soundButton);
        // The prize set changes after the game has loaded, so the server refuses the next card as
        // out of date.
        setGames("PrizeSetId", 8);
        click(find(game.getWindow().getDecorView(), BubblePopPlayButton.class).get(0));
        clickText(dialog("The prizes have changed."), "OK");
        assertTrue(game.isFinishing());

        // The restarted game does not ask for the terms again, so no activity is started before
        // the play button appears.
        BubblePopGameScreen again = open(BubblePopGameScreen.class, next(game));
        waitFor(() -> !find(again.getWindow().getDecorView(), BubblePopPlayButton.class).isEmpty());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(new GBPreferenceManager(again).getBubblePopSoundOn());
        click(label(again.getWindow().getDecorView(), "Prizes"));
        assertTrue(open(TextScreen.class, next(again)).getTextView().getText().toString().startsWith("Free coffee:"));
        TextView leaders = label(again.getWindow().getDecorView(), "Leaders");
        assertEquals("Leaders", leaders.getText().toString());
        click(leaders);
        assertEquals("Leaders", next(again).getStringExtra("screen title"));
        // The second image button opens the overflow menu, whose items are help, terms and
        // settings in that order.
        View overflowButton = find(again.findViewById(android.R.id.content), ImageButton.class).get(1);
        click(overflowButton);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Settings", menu.getMenu().getItem(2).getTitle().toString());
        again.onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(next(again).getStringExtra(CancellingWebviewActivity.URL).endsWith("/Help.ashx"));
        again.onMenuItemClick(menu.getMenu().getItem(1));
        Intent terms = next(again);
        Activity termsPage = open(CancellingWebviewActivity.class, terms);
        // Leaving the terms page with back returns a result that does not close the game, as the
        // terms were already accepted.
        termsPage.onBackPressed();
        shadowOf(again).receiveResult(terms, shadowOf(termsPage).getResultCode(), null);
        assertFalse(again.isFinishing());

        // A fresh server makes the next card fail to reach the game's server, so the error closes
        // the game.
        server.stop();
        server = StubServer.start(0);
        click(find(again.getWindow().getDecorView(), BubblePopPlayButton.class).get(0));
        clickText(dialog("Error connecting to the server."), "OK");
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The first text view whose text starts with the prefix, or null. */
    static TextView label(Activity activity, String prefix) {
        return label(activity.getWindow().getDecorView(), prefix);
    }

    static TextView label(View root, String prefix) {
        // The first match in the order find returns; null when no text view starts with the
        // prefix.
        for (TextView t : find(root, TextView.class)) if (t.getText().toString().startsWith(prefix)) return t;
        return null;
    }

    /** The live threads that run a ReelView's loop. */
    private static Set<Thread> reelThreads() {
        // Thread.getAllStackTraces is a snapshot; a thread counts when any frame's class name
        // starts with ReelView's name, which includes its nested classes.
        Set<Thread> found = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) if (e.getClassName().startsWith(ReelView.class.getName())) found.add(t.getKey());
        }
        return found;
    }

    /** Sets the given numbers (key, value, ...) in the server's games.json. */
    private void setGames(Object... values) throws IOException {
        // Each key is matched as a quoted name followed by a number; the first such occurrence is
        // replaced, and a key not in the file leaves it unchanged.
        Path games = new File(data, "games.json").toPath();
        String text = new String(Files.readAllBytes(games), StandardCharsets.UTF_8);
        // Values go in pairs, so an odd count throws ArrayIndexOutOfBoundsException at the last
        // key.
        for (int i = 0; i < values.length; i += 2) text = text.replaceFirst("\"" + values[i] + "\":[0-9.]+", "\"" + values[i] + "\":" + values[i + 1]);
        Files.write(games, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens Bubble Pop for the first time: it asks for the terms, which are agreed to. */
    private static BubblePopGameScreen openGame(Intent intent) {
        // On first open the game starts the terms page with agreement buttons before it can be
        // played.
        BubblePopGameScreen game = open(BubblePopGameScreen.class, intent);
        Intent terms = next(game);
        assertTrue(terms.getBooleanExtra(CancellingWebviewActivity.AGREEMENT_BUTTONS, false));
        Activity agreement = open(CancellingWebviewActivity.class, terms);
        click(label(agreement, "Agree"));
        // Agree's result code is passed back by hand, which unlocks play.
        shadowOf(game).receiveResult(terms, shadowOf(agreement).getResultCode(), null);
        return game;
    }

    /** Plays a card and pops bubbles until the pops are used up; returns the nine bubbles. */
    private static BubblePopButton[] playCard(BubblePopGameScreen game) {
        View root = game.getWindow().getDecorView();
        click(find(root, BubblePopPlayButton.class).get(0));
        BubblePopButton[] bubbles = find(root, BubblePopButton.class).toArray(new BubblePopButton[0]);
        // Only the first three bubbles are touched, and each is touched again on every wait turn
        // until it shows as popped.
        for (int i = 0; i < 3; i++) {
            BubblePopButton bubble = bubbles[i];
            waitFor(() -> {
                bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                return bubble.getState() == BubblePopButton.STATE_POPPED;
            });
        }
        return bubbles;
    }

    private GamesHomeScreenOld openHome() {
        MainScreen main = open(MainScreen.class, startApp());
        new AppSectionController(main).openSection(AppSections.GAMES, null);
        return open(GamesHomeScreenOld.class, shadowOf(main).getNextStartedActivity());
    }

    /** Clicks the home button over the label and returns the text of the TextScreen it opens. */
    private static String text(Activity home, String label) {
        click(buttonOver(home, label));
        Intent intent = next(home);
        assertEquals(label, intent.getStringExtra("screen title"));
        return open(TextScreen.class, intent).getTextView().getText().toString();
    }

    static Intent next(Activity activity) {
        // Waits until an activity has been started, as some starts happen after background work.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(View view) {
        // performClick returns true only when a click listener handled it, so a view with no
        // listener fails here.
        assertTrue(view.performClick());
        waitFor(() -> true);
    }

    static View buttonOver(Activity activity, String label) {
        return buttonsOver(activity, label).get(0);
    }

    /**
     * Each text view whose text equals the label gives the first image button under its parent, in
     * layout order.
     */
    static List<View> buttonsOver(Activity activity, String label) {
        List<View> found = new ArrayList<View>();
        for (TextView t : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(label)) found.add(find((View) t.getParent(), ImageButton.class).get(0));
        }
        return found;
    }

    /** Waits for a shown dialog with a text that starts with the prefix. */
    static Dialog dialog(String prefix) {
        // The dialog must be the latest one, still showing and holding a text with the prefix; an
        // older dialog does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && label(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prefix) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void clickText(Dialog dialog, String text) {
        for (TextView t : find(dialog.getWindow().getDecorView(), TextView.class)) {
            // Only clickable text views count, so a message that starts with the same words is
            // skipped; no match fails the test.
            if (t.getText().toString().startsWith(text) && t.isClickable()) {
                click(t);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
