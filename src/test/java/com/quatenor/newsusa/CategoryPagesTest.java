/*
 * Runs each test once per pager position, serving only that category's feed path and reading the
 * rows the page at that position lists. Each case launches MainActivity, selects the page without
 * animation and waits for the queued feed tasks before comparing title, description and date. The
 * cases cover markup in descriptions, failed fetches, absent or split tags, and recreating the
 * activity while fetches are held back.
 */
package com.quatenor.newsusa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.WindowManagerGlobal;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each category page of MainActivity, through its own fetch-and-parse code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryPagesTest extends FeedHarness {
    private static final String DATE = "Sat, 12 Dec 2026 08:00:00 GMT";

    /**
     * Pairs the position with its path, and the path names the case; i = 10 gives 10 and the path
     * ending in section/lifestyle.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> pages() {
        String[] paths = {"latest", "most-popular", "national", "world", "politics", "entertainment",
                "sports", "science", "tech", "health", "section/lifestyle"};
        Object[][] pages = new Object[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            pages[i] = new Object[] {i, "foxnews/" + paths[i]};
        }
        return Arrays.asList(pages);
    }

    private final int position;
    private final String path;

    public CategoryPagesTest(int position, String path) {
        this.position = position;
        this.path = path;
    }

    /** Launches the app, selects this page and waits for the feeds of the pages it opened. */
    private List<String> openedRows() throws Exception {
        // Each call launches a new activity, and settle runs the fetches of this page and of the
        // neighbours the pager created with it.
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        settle();
        return rows(page(activity, position));
    }

    @Test
    public void listsItsOwnSectionsStories() throws Exception {
        // Only this section's path is served: any other request gets a 404 and no rows.
        serve(path, rss(
                item("First " + path + " story", "&lt;b&gt;Bold&lt;/b&gt; news from " + path, DATE),
                item("Second " + path + " story", "<![CDATA[<p>Plain <i>news</i></p>]]>", "Fri, 11 Dec 2026")));

        // Escaped markup and a CDATA paragraph both come out as plain text, and the short date is
        // listed as given.
        assertEquals(Arrays.asList(
                "First " + path + " story | Bold news from " + path + " | " + DATE,
                "Second " + path + " story | Plain news | Fri, 11 Dec 2026"), openedRows());
    }

    @Test
    public void failedFetchLeavesNoRowsAndDismissesTheDialog() throws Exception {
        // Nothing served yet: the host answers 404.
        assertEquals(Arrays.asList(), openedRows());
        assertNoDialogShowing();

        // A body that is not XML must, like the 404, leave no rows and no dialog showing.
        serve(path, "Service unavailable, try again later");
        assertEquals(Arrays.asList(), openedRows());
        assertNoDialogShowing();
    }

    @Test
    public void missingTagGivesEmptyFieldAndSplitTextIsJoined() throws Exception {
        serve(path, rss(
                "<item><title>Split <![CDATA[across]]> nodes</title><pubDate>" + DATE + "</pubDate></item>",
                "<item><title>No date</title><description>Only a description</description></item>"));

        // The title split across a text node and a CDATA node reads as one string; a missing tag
        // gives an empty field, hence the double space and the trailing space.
        assertEquals(Arrays.asList(
                "Split across nodes |  | " + DATE,
                "No date | Only a description | "), openedRows());
    }

    @Test
    public void rotatingWhileLoadingClosesTheDialogAndListsTheStoriesAgain() throws Exception {
        serve(path, rss(item("Only " + path + " story", "News", DATE)));
        // A slow network: the feed tasks wait behind this one until the screen has been rotated.
        CountDownLatch network = new CountDownLatch(1);
        // Takes the serial executor first, so the feed tasks queue behind it until the latch
        // opens; without countDown, settle times out after 60 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rotated = controller.get();
        ((ViewPager) rotated.findViewById(R.id.pager)).setCurrentItem(position, false);
        // The tasks finish only after this, so their results arrive once the first activity, still
        // held as rotated, has been replaced.
        controller.recreate();
        // As the platform does once an activity is destroyed: its windows still open are removed.
        WindowManagerGlobal.getInstance().closeAll(rotated.getActivityToken(), "MainActivity", "Activity");
        network.countDown();
        settle();

        assertEquals(Arrays.asList("Only " + path + " story | News | " + DATE), rows(page(controller.get(), position)));
        assertNoDialogShowing();
    }

    private static void assertNoDialogShowing() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // A page that never showed a dialog fails here instead of passing.
        assertFalse(dialogs.isEmpty());
        for (Dialog dialog : dialogs) {
            assertFalse(dialog.isShowing());
        }
    }
}
