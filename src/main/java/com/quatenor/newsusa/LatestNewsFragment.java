/*
 * Downloads the latest-headlines RSS feed and shows it as a list under a banner ad, and also shows
 * a full-screen ad as soon as one loads. onCreateView sets up both ads and then starts a FeedTask.
 * The task shows a spinner, reads the feed into its responseBody field off the UI thread, then
 * parses it back on the UI thread. Each item element becomes a NewsItem in strHotList, which a
 * NewsAdapter binds to listView. onDestroyView cancels the task and closes its dialog, so each new
 * view runs its own fetch.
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
import com.google.android.gms.ads.InterstitialAd;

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

public class LatestNewsFragment extends android.support.v4.app.Fragment {
    /**
     * showFeed clears this before adding, so it only ever holds the items of the latest completed
     * fetch, or nothing if that fetch failed.
     */
    ArrayList<NewsItem> strHotList = new ArrayList<NewsItem>();
    InterstitialAd interstitialAd;
    ListView listView;
    FeedTask feedTask;

    /**
     * Joins the values of the direct children of the first descendant named tagName. For example,
     * a title holding a CDATA section "Hi" and the text " there" gives "Hi there". A missing tag,
     * or a child element whose value is null, throws into the empty catch, so the result is "" or
     * whatever was joined before that child.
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
     * Returns null if no builder can be made or the text is not well-formed XML, and callers check
     * for that null.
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
        // The ad setup has its own try, so a failure there is only printed and the list and feed
        // below still get set up.
        try {
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.g);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            final LinearLayout adContainer = (LinearLayout) rootview.findViewById(R.id.linear_add);
            adContainer.addView(adView);
            // Hidden until onAdLoaded reveals it, so no empty strip takes space before an ad
            // arrives.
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
            loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listView = (ListView) rootview.findViewById(R.id.strListView);
        // A fresh task is needed for each view because an AsyncTask can be executed only once. Its
        // constructor calls getActivity(), which is available while the view is being created.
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
     * Returns without doing anything while no ad exists or has finished loading.
     */
    public void showInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Each call replaces the previous ad object. Because the listener calls showInterstitial from
     * onAdLoaded, the ad appears the moment loading finishes.
     */
    void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(getActivity());
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.FULLSCREEN));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LatestNewsFragment.this.showInterstitial();
            }
        });
    }

    /**
     * The String result is always null. The downloaded text travels in responseBody instead: it is
     * written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work ends.
     */
    private class FeedTask extends AsyncTask<String, Void, String> {
        /**
         * This is built in the constructor, so onDestroyView can dismiss it whether or not the
         * task has started.
         */
        private AlertDialog progressDialog = null;
        private String responseBody = null;

        private FeedTask() {
            this.progressDialog = new SpotsDialog(LatestNewsFragment.this.getActivity(),R.style.Custom);
        }

        /**
         * params are ignored because the address is fixed. Line ends are swapped for '\r', so
         * "<rss>\n<item>" is stored as "<rss>\r<item>\r", which XML treats as whitespace.
         */
        protected String fetchFeed(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("http://feeds.foxnews.com/foxnews/latest").openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                BufferedInputStream bis;
                // HTTP_BAD_REQUEST is 400. For 4xx and 5xx replies, the error body is stored like
                // a normal one and showFeed gets whatever parseXml makes of it.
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
         * An item missing a tag gets "" for that field, so an item with only a title becomes
         * NewsItem(title, "", "").
         */
        protected void showFeed(String result) {
            super.onPostExecute(result);
            try {
                LatestNewsFragment.this.strHotList.clear();

                if (this.responseBody != null && !this.responseBody.equals("")) {
                    Document dom = LatestNewsFragment.parseXml(this.responseBody);
                    if (dom != null) {
                        NodeList nl = dom.getElementsByTagName("item");
                        int len = nl.getLength();
                        JSONArray jsonarray = new JSONArray();
                        for (int i = 0; i < len; i++) {
                            Element entry = (Element) nl.item(i);
                            NewsItem newsItem = new NewsItem(LatestNewsFragment.getChildText(entry, "title").trim(), LatestNewsFragment.getChildText(entry, "description").trim(), LatestNewsFragment.getChildText(entry, "pubDate").trim());
                            LatestNewsFragment.this.strHotList.add(newsItem);
                        }
                        LatestNewsFragment.this.listView.setAdapter(new NewsAdapter(LatestNewsFragment.this.getActivity(), LatestNewsFragment.this.strHotList));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Because this runs in finally, the spinner closes whether parsing worked, failed
                // or found no items.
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
