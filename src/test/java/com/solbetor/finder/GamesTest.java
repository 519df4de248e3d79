package com.solbetor.finder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.controllers.commands.AppSectionController;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.games.GamesHomeScreenOld;
import com.solbetor.finder.screens.home.MainScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesTest extends AppTestCase {

    /** Job 14: section 4 signs in by the device and its buttons show leaders, stats, prizes and take a credit code. */
    @Test
    public void gamesHomeSignsInAndOpensItsButtons() {
        GamesHomeScreenOld home = openHome();
        waitFor(() -> GamesController.isSignedIn(home));
        assertTrue(text(home, "Leaders").startsWith("1. Player: 0 credits won"));
        assertTrue(text(home, "My Stats").contains("Credits: 30"));
        assertTrue(text(home, "Prizes").contains("Free car wash: One free car wash. (100 to win until 12/31/2030)"));
        click(buttonOver(home, "Get Credits"));
        Dialog entry = ShadowDialog.getLatestDialog();
        views(entry.getWindow().getDecorView(), EditText.class).get(0).setText("bonus10");
        clickText(entry, "OK");
        waitFor(() -> ShadowDialog.getLatestDialog() != entry);
        assertEquals(1, views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals("You earned 10 credits.")).count());
        assertTrue(text(home, "My Stats").contains("Credits: 40"));
    }

    // ------------------------------------------------------------------ helpers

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
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(View view) {
        assertTrue(view.performClick());
        waitFor(() -> true);
    }

    static View buttonOver(Activity activity, String label) {
        for (TextView t : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(label) && t.getParent() instanceof ViewGroup) {
                return views((View) t.getParent(), ImageButton.class).get(0);
            }
        }
        throw new AssertionError("no button " + label);
    }

    static void clickText(Dialog dialog, String text) {
        for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(text) && t.isClickable()) {
                click(t);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
