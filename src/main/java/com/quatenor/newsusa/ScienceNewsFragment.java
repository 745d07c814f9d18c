/*
 * Downloads the science RSS feed and lists its items under a banner ad. onCreateView sets up the
 * ad, then builds and starts a FeedTask. The task shows a spinner, fetches the feed text into
 * responseBody on a background thread, and parses it on the UI thread. Each item element becomes a
 * NewsItem in strHotList, which a NewsAdapter puts on listView. onDestroyView cancels the running
 * task and closes its dialog; a new view starts a new task.
 */
package com.quatenor.newsusa;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScienceNewsFragment extends android.support.v4.app.Fragment {
    /**
     * This is emptied at the start of every showFeed, so after a failed fetch it holds no items.
     */
    ArrayList<NewsItem> strHotList = new ArrayList<NewsItem>();
    ListView listView;
    FeedTask feedTask;

    /**
     * Concatenates the node values of the direct children of the first element named tagName under
     * parent. For example, CDATA "Hi" followed by the text " there" yields "Hi there". If the tag
     * is absent, or a child is an element whose value is null, the swallowed exception returns ""
     * or the text joined so far.
     */
    public static String getChildText(Element parent, String tagName) {
        String text = "";
        try {
            Element element = (Element) parent.getElementsByTagName(tagName).item(0);
            int i = 0;
            while (i < element.getChildNodes().getLength()) {
                text = text.concat(element.getChildNodes().item(i).getNodeValue());
                i++;
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Yields null on a builder or parse failure, and showFeed skips binding in that case.
     */
    public static Document parseXml(String xml) {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities out of downloaded feeds where the parser allows it
        try {
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
        try {
            return docFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e2) {
            return null;
        } catch (IOException e3) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = LayoutInflater.from(getActivity()).inflate(R.layout.topstore_fragment, null);
        // A failure while building the ad is printed and skipped, so listView and the feed task
        // below are still set up.
        try {
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.g);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            final LinearLayout adContainer = (LinearLayout) rootview.findViewById(R.id.linear_add);
            adContainer.addView(adView);
            // Stays hidden until onAdLoaded, so an ad that never loads leaves no blank space.
            adContainer.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void b() {
                    super.b();
                }
            });
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listView = (ListView) rootview.findViewById(R.id.strListView);
        // AsyncTask allows a single execute, so each view needs a new task. Its constructor uses
        // getActivity(), which is available inside onCreateView.
        this.feedTask = new FeedTask();
        this.feedTask.execute();
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A feed still loading goes with the view: its dialog closes while the window is still
        // attached, and the cancelled task never reaches onPostExecute. The next view fetches again.
        this.feedTask.cancel(false);
        this.feedTask.progressDialog.dismiss();
    }

    /**
     * The String result is always null. The body is passed through responseBody, which is set in
     * doInBackground and read in onPostExecute after that work ends.
     */
    private class FeedTask extends AsyncTask<String, Void, String> {
        /**
         * This is made in the constructor, so onDestroyView has a dialog to dismiss even before
         * the task has run.
         */
        private AlertDialog progressDialog = null;
        private String responseBody = null;

        private FeedTask() {
            this.progressDialog = new SpotsDialog(ScienceNewsFragment.this.getActivity(), R.style.Custom);
        }

        /**
         * params go unused. Each line read gets '\r' in place of its stripped line end, so
         * "<rss>\n<item>" becomes "<rss>\r<item>\r"; the parser reads these as whitespace.
         */
        protected String fetchFeed(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("http://feeds.foxnews.com/foxnews/science").openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                BufferedInputStream bis;
                // HTTP_BAD_REQUEST is 400. Any 4xx or 5xx body is read and stored all the same,
                // leaving parseXml to accept or reject it.
                if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    bis = new BufferedInputStream(conn.getErrorStream());
                } else {
                    bis = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                StringBuffer buf = new StringBuffer();
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    buf.append(line).append('\r');
                }
                br.close();
                this.responseBody = buf.toString();
                if (conn != null) {
                    conn.disconnect();
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
                return null;
            } catch (Throwable th) {
                if (conn != null) {
                    conn.disconnect();
                }
                throw th;
            }
        }

        protected void updateProgress(Void... progress) {
        }

        /**
         * A missing tag in an item gives "" for that field, so an item with just a title becomes
         * NewsItem(title, "", "").
         */
        protected void showFeed(String result) {
            super.onPostExecute(result);
            try {
                ScienceNewsFragment.this.strHotList.clear();

                if (this.responseBody != null && !this.responseBody.equals("")) {
                    Document dom = ScienceNewsFragment.parseXml(this.responseBody);
                    if (dom != null) {
                        NodeList nl = dom.getElementsByTagName("item");
                        int len = nl.getLength();
                        JSONArray jsonarray = new JSONArray();
                        for (int i = 0; i < len; i++) {
                            Element entry = (Element) nl.item(i);
                            NewsItem newsItem = new NewsItem(ScienceNewsFragment.getChildText(entry, "title").trim(), ScienceNewsFragment.getChildText(entry, "description").trim(), ScienceNewsFragment.getChildText(entry, "pubDate").trim());
                            ScienceNewsFragment.this.strHotList.add(newsItem);
                        }
                        ScienceNewsFragment.this.listView.setAdapter(new NewsAdapter(ScienceNewsFragment.this.getActivity(), ScienceNewsFragment.this.strHotList));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The spinner is closed in finally, so it goes away on success, failure or an
                // empty feed.
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        protected String doInBackground(String... params) {
            return fetchFeed(params);
        }

        protected void onPostExecute(String result) {
            showFeed(result);
        }

        protected void onProgressUpdate(Void... progress) {
            updateProgress(progress);
        }
    }
}
