/*
 * Downloads a fixed technology news feed over HTTP and shows its entries in a list, with a banner
 * ad above it. onCreateView inflates the layout, starts the ad request and launches a
 * TechFeedTask, which it keeps in feedTask so that onDestroyView can cancel it and close its
 * dialog. The task reads the whole response into responseText on a background thread.
 * onPostExecute then parses that text with parseXml, turns each item element into a NewsItem
 * through getTagText, and shows the shared items list through a NewsAdapter. A progress dialog is
 * shown before the fetch and is dismissed once the results are handled.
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

public class TechNewsFragment extends android.support.v4.app.Fragment {
    ListView listView;
    TechFeedTask feedTask;
    /**
     * Shared with every run of the task; onPostExecute clears it before adding, so loading the
     * feed again does not append duplicate rows.
     */
    ArrayList<NewsItem> items = new ArrayList<NewsItem>();

    // Joins the child node values of the first element with the given tag; stops at the first failure.
    public static String getTagText(Element e, String tagname) {
        String retVal = "";
        try {
            // If no element has this tag, item(0) is null and the loop condition throws, so the
            // catch leaves the result as "".
            Element elem = (Element) e.getElementsByTagName(tagname).item(0);
            for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
                // Text and CDATA children carry their content as node values, but a nested element
                // child has a null value and concat then throws, so only the text before it is
                // kept; for example, <title>A<b>x</b>C</title> gives "A".
                retVal = retVal.concat(elem.getChildNodes().item(i).getNodeValue());
            }
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Builds a DOM tree from a complete XML string and returns null on any configuration, syntax
     * or read error, so callers only need to test for null.
     */
    public static Document parseXml(String xmlString) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        InputSource inputSource = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xmlString));
            return documentBuilder.parse(inputSource);
        } catch (ParserConfigurationException ex) {
            return null;
        } catch (SAXException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lif = LayoutInflater.from(getActivity());
        View view = lif.inflate
                (R.layout.topstore_fragment, null);
        // The ad setup has its own try, so a failure there is only logged and the feed below still
        // loads.
        try {
            AdView mAdView = new AdView(getActivity());
            mAdView.setAdSize(AdSize.g);
            mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.linear_add);
            adContainer.addView(mAdView);
            // The container stays hidden until onAdLoaded shows it, so no empty band appears when
            // no ad arrives.
            adContainer.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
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
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView = (ListView) view.findViewById(R.id.strListView);
        // A new task is created for each view because an AsyncTask instance can only be executed
        // once.
        feedTask = new TechFeedTask();
        feedTask.execute();
        return view;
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
     * Handles one feed load: onPreExecute shows the dialog on the UI thread, doInBackground fills
     * responseText off the UI thread, and onPostExecute builds the list back on the UI thread.
     */
    private class TechFeedTask extends AsyncTask<String, Void, String> {

        private AlertDialog progressDialog;
        /**
         * Holds the raw body for onPostExecute, which reads this field instead of its result
         * argument, because doInBackground returns null on every path.
         */
        private String responseText = null;

        public TechFeedTask() {
            // The dialog is built from getActivity() when the task is constructed, so the task
            // must be created while the fragment is attached, as onCreateView does.
            progressDialog = new dmax.dialog.SpotsDialog(getActivity(), R.style.Custom);
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://feeds.foxnews.com/foxnews/tech");

                connection = (HttpURLConnection)
                        url.openConnection();

                connection.setRequestMethod("GET");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(false);

                BufferedReader reader = null;
                StringBuffer buffer;
                // When the status is 400 or above, the error body is read instead, so responseText
                // may hold an error page rather than feed XML.
                try {
                    // Check HTTP response code
                    // If an error occured, error stream is returned.
                    if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        reader =
                                new BufferedReader(
                                        new InputStreamReader(
                                                new BufferedInputStream(connection.getErrorStream())));
                    } else
                        reader =
                                new BufferedReader(
                                        new InputStreamReader(
                                                new BufferedInputStream(connection.getInputStream())));

                    // Read response.
                    buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line break is replaced by '\r', which the XML parser treats as
                        // whitespace; whitespace left around a value is removed by trim in
                        // onPostExecute.
                        buffer.append(line).append('\r');
                    }
                    reader.close();
                    responseText = buffer.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // This early return still runs the outer finally, so the connection is
                    // disconnected.
                    return null;
                }
            } catch (Exception ex) {
                // Reached for failures before a reader exists, such as while opening the
                // connection; responseText stays null, so the list remains empty.
                ex.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPreExecute() {
            progressDialog.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                items.clear();
                // A missing or empty body stops here with the list already cleared, and the
                // finally below still closes the dialog.
                if (responseText == null || responseText.equals("")) return;

                Document doc = parseXml(responseText);
                if (doc != null) {
                    NodeList nList = doc.getElementsByTagName("item");
                    int length = nList.getLength();
                    JSONArray j = new JSONArray();
                    // Each item element becomes one NewsItem; a missing title, description or
                    // pubDate becomes "" through getTagText, so three items that lack a pubDate
                    // still produce three rows.
                    for (int i = 0; i < length; i++) {
                        Element e = (Element) nList.item(i);
                        NewsItem newsItem = new NewsItem(TechNewsFragment.getTagText(e, "title").trim(),
                                TechNewsFragment.getTagText(e, "description").trim(), TechNewsFragment.getTagText(e, "pubDate").trim());
                        items.add(newsItem);
                    }
                    // The adapter is attached once, after all items have been added.
                    listView.setAdapter(new NewsAdapter(getActivity(), items));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // This runs after the early return, after a normal finish and after any caught
                // exception, so the dialog closes whether parsing succeeds or fails.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }
}
