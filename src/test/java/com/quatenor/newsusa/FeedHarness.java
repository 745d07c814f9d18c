package com.quatenor.newsusa;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import feedhost.FeedHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Serves the feeds that a test writes through the feed host stand-in, and reads what pages list. */
public abstract class FeedHarness {
    @Rule
    public TemporaryFolder feeds = new TemporaryFolder();
    private FeedHost host;

    @Before
    public void startHost() throws Exception {
        // Each test gets a fresh temporary folder, so files written by serve do not carry over to
        // the next test.
        host = new FeedHost(feeds.getRoot());
        host.useAsProxy();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Makes the host answer the given path, such as foxnews/latest, with the given body. */
    void serve(String path, String body) throws Exception {
        File file = new File(feeds.getRoot(), path);
        // Nested paths such as foxnews/section/lifestyle need their parent folders.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    static String rss(String... items) {
        // Items are joined without escaping, so tests can pass raw CDATA, entities or whole item
        // elements.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + String.join("", items) + "</channel></rss>";
    }

    static String item(String title, String description, String pubDate) {
        return "<item><title>" + title + "</title><description>" + description + "</description><pubDate>"
                + pubDate + "</pubDate></item>";
    }

    /** Waits for the feed tasks queued so far, then runs their onPostExecute on the main thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after every
        // task queued before it. Tasks queued later are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The timeout turns a stuck task into a failure instead of a hang.
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the feed tasks did not finish");
        }
        // onPostExecute is posted to the main looper, and it runs only when the looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment that MainActivity's pager shows at the given position. */
    static Fragment page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The rows that a page lists, each as its title, description text and date. */
    static List<String> rows(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.strListView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter yields an empty list, as happens after a failed fetch.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.title) + " | " + text(row, R.id.description) + " | " + text(row, R.id.date));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // After trimming, a missing field prints as an empty string.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
