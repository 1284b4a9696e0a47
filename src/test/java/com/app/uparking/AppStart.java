/*
 * Starts the app on the prepared backend and opens the navigation drawer without animation. It
 * then prints what is on screen: the current fragment's class name and every text under the
 * window's decor view. Finally it saves a PNG of that view to target/start.png.
 */
package com.app.uparking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (mvn test -Dtest=AppStart): the stand-in backend, then SplashActivity until
 * MainActivity shows; prints the texts on screen and saves target/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.backend();
        MainActivity main = TestSupport.start();
        main.drawerLayout.openDrawer(main.findViewById(R.id.drawer_menu), false);
        TestSupport.await(() -> true);
        View root = main.getWindow().getDecorView();
        System.out.println("On screen: " + TestSupport.current(main).getClass().getSimpleName());
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets draw()
        // produce real pixels, and PNG ignores the quality argument of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
