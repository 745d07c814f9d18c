package com.quatenor.newsusa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import feedhost.FeedHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the app's host: serves the sample feeds in stubs/feeds, launches
 * MainActivity, prints the shown page and writes a picture of the screen to target/start.png.
 * Not part of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // This relative path, like target/start.png, resolves against the working directory, so
        // the run must start from the project root.
        FeedHost host = new FeedHost(new File("stubs/feeds"));
        host.useAsProxy();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FeedHarness.settle();
        // The feeds have been fetched by settle, so the host can stop. The proxy properties stay
        // set.
        host.stop();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        System.out.println("Page: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        for (String row : FeedHarness.rows(FeedHarness.page(activity, pager.getCurrentItem()))) {
            System.out.println("  " + row);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what lets draw fill the bitmap with real pixels.
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
