/*
 * Starts the app through the shared test base and checks that the launcher's next intent targets
 * MainScreen and that the init response and the "OK" setting are stored. It then opens that screen
 * and saves a PNG of it with savePicture, which StationsTest also uses.
 */
package com.solbetor.finder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.screens.home.MainScreen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Native graphics mode makes view.draw paint real pixels, so the saved picture shows the screen
 * and not a blank bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    /** The start: the launcher inits against the server, stores the configuration and opens MainScreen, pictured in target/main-screen.png. */
    @Test
    public void launcherInitsAndOpensMainScreen() throws IOException {
        Intent next = startApp();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertNotNull(GBApplication.getInstance().getGlobalVars().initResponse);
        assertEquals("OK", GBApplication.getInstance().getAppSettings().getOkString());
        MainScreen main = open(MainScreen.class, next);
        waitFor(() -> true);
        savePicture(main.getWindow().getDecorView(), "target/main-screen.png");
    }

    static void savePicture(View view, String file) throws IOException {
        // The bitmap takes the view's laid-out size, so the view must be measured and laid out
        // first; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
