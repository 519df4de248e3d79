package com.solbetor.finder;

import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.screens.games.GamesHomeScreenOld;
import com.solbetor.finder.screens.games.spinandwin.SpinAndWinGameScreen;
import com.solbetor.finder.controllers.commands.AppSectionController;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.home.MainScreen;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchPicTest extends AppTestCase {
    @Test
    public void pics() throws Exception {
        MainScreen main = open(MainScreen.class, startApp());
        new AppSectionController(main).openSection(AppSections.GAMES, null);
        GamesHomeScreenOld home = open(GamesHomeScreenOld.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> GamesController.isSignedIn(home));
        StartTest.savePicture(home.getWindow().getDecorView(), "target/games-home.png");
        GamesTest.click(GamesTest.buttonsOver(home, "Play!").get(0));
        SpinAndWinGameScreen game = open(SpinAndWinGameScreen.class, GamesTest.next(home));
        waitFor(() -> GamesTest.label(game, "Prizes to win:") != null);
        GamesTest.click(GamesTest.label(game, "Spin: 3 credits"));
        waitFor(() -> GamesTest.label(game, "You won") != null || GamesTest.label(game, "No win") != null);
        StartTest.savePicture(game.getWindow().getDecorView(), "target/spin.png");
    }
}
