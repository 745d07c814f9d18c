/*
 * Shows a list of lifestyle headlines read from a fixed RSS feed, with a banner ad above it.
 * onCreateView inflates the layout, sets up the banner, then starts a new LifestyleFeedTask. The
 * task shows a spinner dialog and downloads the feed text on a background thread into its feedXml
 * field. Back on the main thread, it parses the text with parseXml, builds one NewsItem per item
 * element through getTagText, and gives the list to a NewsAdapter. newsItems and listView are
 * shared by the fragment and the task; onDestroyView expects onCreateView to have set feedTask.
 */
package com.quatenor.newsusa;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import dmax.dialog.SpotsDialog;

public class LifestyleNewsFragment extends Fragment {
    ListView listView;
    /**
     * Reassigned on every onCreateView and read by onDestroyView, so it is non-null once a view
     * exists.
     */
    LifestyleFeedTask feedTask;
    /**
     * Written only by the task's onPostExecute, which clears it before adding the newly parsed
     * items.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A null parent means the root's XML layout parameters are not applied, and the container
        // argument is ignored.
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.topstore_fragment, null);
        // Banner setup is wrapped so that any failure is printed and the list and feed still
        // start.
        try {
            final AdView adView = new AdView(
                    getActivity());
            adView.setAdSize(AdSize.g);
            adView.setAdUnitId(getResources().getString(
                    R.string.banner_ad_unit_id));
            final AdRequest adRequest = new AdRequest.Builder().build();
            final LinearLayout adContainer = (LinearLayout) rootView
                    .findViewById(R.id.linear_add);
            adContainer.addView(adView);
            // Hidden until onAdLoaded, so an ad that never arrives leaves no empty gap.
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
        listView = (ListView) rootView.findViewById(R.id.strListView);

        // A new task per view, since one AsyncTask instance can be executed only once;
        // doInBackground needs no arguments because its URL is fixed.
        feedTask = new LifestyleFeedTask();
        feedTask.execute();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A feed still loading goes with the view: its dialog closes while the window is still
        // attached, and the cancelled task never reaches onPostExecute. The next view fetches again.
        feedTask.cancel(false);
        feedTask.progressDialog.dismiss();
    }


    /**
     * The fetched text is passed to onPostExecute through feedXml; the String result is always
     * null.
     */
    private class LifestyleFeedTask extends AsyncTask<String, Void, String> {
        private AlertDialog progressDialog;
        private String feedXml = null;

        public LifestyleFeedTask() {
            // Needs the activity, so the task must be constructed while the fragment is attached.
            progressDialog = new SpotsDialog(getActivity(), R.style.Custom);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Background thread: issues an uncached GET, collects the body into feedXml, and on any
         * exception prints it and leaves feedXml null.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {

                URL url = new URL(
                        "http://feeds.foxnews.com/foxnews/section/lifestyle");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);

                    BufferedInputStream in = null;
                    // A status of 400 or more switches to the error body; text that is not
                    // well-formed XML then makes parseXml return null, and no adapter is set.
                    if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
                        in = new BufferedInputStream(conn.getErrorStream());
                    else
                        in = new BufferedInputStream(conn.getInputStream());

                    // Bytes are decoded with the platform default charset because none is
                    // specified.
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(in));
                    String line;

                    StringBuffer response = new StringBuffer();
                    // Line endings are removed by readLine and replaced with a carriage return, so
                    // lines a and b become a, CR, b, CR.
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                        response.append('\r');
                    }
                    rd.close();
                    feedXml = response.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                // Cleared first, so a missing or unparseable feed ends with an empty list, while
                // the adapter is set only after a successful parse.
                newsItems.clear();

                if ((feedXml == null) || feedXml.equals("")) {

                } else {
                    Document doc = parseXml(feedXml);
                    if (doc != null) {
                        // Every item element at any depth, in document order; the first title,
                        // description and pubDate inside each, trimmed, form one NewsItem, and a
                        // missing tag gives an empty string.
                        NodeList items = doc.getElementsByTagName("item");
                        final int max = items.getLength();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < max; i++) {
                            Element element = (Element) items.item(i);
                            String title = getTagText(element, "title").trim();
                            String description = getTagText(element, "description").trim();
                            String date = getTagText(element, "pubDate").trim();
                            NewsItem item = new NewsItem(title, description, date);
                            newsItems.add(item);
                        }
                        // Set once after all items are added; an item-less feed still yields an
                        // empty adapter.
                        listView.setAdapter(new NewsAdapter(getActivity(), newsItems));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the onPreExecute dialog whether the parse succeeded or threw.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }
        }

    }

    /**
     * Concatenates the child node values of the first descendant called tagname, so
     * <title>Hello</title> returns Hello. A missing tag makes item(0) null, and the caught
     * exception returns an empty string; a child with a null value, such as a nested element,
     * makes concat throw, and the text read so far is returned.
     */
    public static String getTagText(Element elem, String tagname) {
        String result = "";
        try {

            Element tagElement = (Element) elem.getElementsByTagName(
                    tagname).item(0);
            for (int i = 0; i < tagElement.getChildNodes().getLength(); i++) {
                result = result.concat(tagElement.getChildNodes().item(i)
                        .getNodeValue());
            }
        } catch (Exception e) {


        }
        return result;
    }

    /**
     * Uses a default DOM builder, not namespace-aware, on the whole string; any configuration,
     * syntax or read error returns null, which onPostExecute tests for.
     */
    public static Document parseXml(String responce) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responce));

            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return doc;
    }

}
