/*
 * Checks MainActivity through the harness host: the share button of a listed story, and that the
 * first two pages, which the pager creates at launch, each list only their own feed. Both tests
 * serve feed files before launching and read the rows once settle has run the fetches.
 */
package com.quatenor.newsusa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends FeedHarness {
    private static final String DATE = "Sat, 12 Dec 2026 08:00:00 GMT";

    @Test
    public void shareButtonSharesTheRowsTitleAndStoreLink() throws Exception {
        serve("foxnews/latest", rss(item("First story", "One", DATE), item("Second story", "Two", DATE)));
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();

        ListView list = (ListView) page(activity, 0).getView().findViewById(R.id.strListView);
        // Builds row 1 afresh from the adapter and clicks its share button, so the shared story is
        // the second one served.
        list.getAdapter().getView(1, null, list).findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the row's title, a blank line, then the store link.
        assertEquals("Second story\n\nhttps://play.google.com/store/apps/details?id=com.example.feedapp",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachLoadedPageListsItsOwnStories() throws Exception {
        serve("foxnews/latest", rss(item("Latest story", "From latest", DATE)));
        serve("foxnews/most-popular", rss(item("Popular story", "From most popular", DATE)));
        // Page 1 is loaded beside page 0 without being selected, so both feeds are fetched by this
        // launch.
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();

        assertEquals(Arrays.asList("Latest story | From latest | " + DATE), rows(page(activity, 0)));
        assertEquals(Arrays.asList("Popular story | From most popular | " + DATE), rows(page(activity, 1)));
    }
}
