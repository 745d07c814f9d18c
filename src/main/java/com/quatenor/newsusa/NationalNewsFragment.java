/*
 * Loads a national news feed into a list and shows ads around it. onCreateView adds a banner that
 * appears only once loaded, starts loading an interstitial, and runs a NationalFeedTask. The task
 * shows a progress dialog and reads the HTTP response into body on a background thread. On the
 * main thread it parses body with parseXml, turns each item element into a NewsItem via
 * getTagText, and attaches a NewsAdapter over the items list to lv. The interstitial's listener
 * calls showInterstitial as soon as it loads. onDestroyView cancels the task and closes its
 * dialog.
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
import com.google.android.gms.ads.InterstitialAd;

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

public class NationalNewsFragment extends Fragment {

	/**
	 * Assigned before the task runs, so showFeed can set the adapter on it.
	 */
	ListView lv;
	/**
	 * A new task per view, because an AsyncTask executes only once; onDestroyView dereferences it,
	 * assuming onCreateView ran.
	 */
	NationalFeedTask feedTask;
	/**
	 * Null until loadInterstitial runs; showInterstitial checks it before use.
	 */
	InterstitialAd interstitial;
	/**
	 * Shared by the fragment and its adapters; showFeed empties and refills this one instance.
	 */
	ArrayList<NewsItem> items = new ArrayList<NewsItem>();

	// Concatenates the text of the first child element with the given tag; empty on any failure.
	public static String getTagText(Element element, String key) {

		String text = "";
		try {
			// Uses only the first element with the tag; when none exists, the null causes an
			// exception in the loop and "" is returned.
			Element tagElement = (Element) element.getElementsByTagName(key).item(0);

			for (int k = 0; k < tagElement.getChildNodes().getLength(); k++) {
				// Joins the values of all child nodes, e.g. text "A " plus CDATA "B" gives "A B";
				// a child with a null value stops it with an exception, keeping the text gathered
				// before it.
				text = text.concat(tagElement.getChildNodes().item(k).getNodeValue());
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Builds a DOM from the string, or returns null when the builder cannot be created or the text
	 * is not well-formed.
	 */
	public static Document parseXml(String xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// External entities are switched off before the builder is made, so the parser does
			// not resolve references to outside resources.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser may not support these features
		}
		DocumentBuilder db = null;
		Document document = null;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// The parser gets characters, not bytes, so an encoding in the XML declaration does
			// not change decoding.
			is.setCharacterStream(new StringReader(xml));
			document = db.parse(is);
		} catch (ParserConfigurationException e) {
			document = null;
		} catch (SAXException e) {
			document = null;
		} catch (IOException e) {
			document = null;
		}
		return document;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.topstore_fragment, null);

		// Banner and interstitial setup share this try: a failure in either is printed and the
		// list still loads, but a banner failure also skips loadInterstitial.
		try {
			AdView adView = new AdView(getActivity());
			adView.setAdSize(AdSize.g);
			adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			final LinearLayout linearAdd = (LinearLayout) rootView.findViewById(R.id.linear_add);
			linearAdd.addView(adView);
			// Gone until onAdLoaded makes it visible, so no empty area shows without an ad.
			linearAdd.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					linearAdd.setVisibility(View.VISIBLE);
				}

				@Override
				public void b() {
					super.b();
				}
			});
			adView.loadAd(adRequest);
			// Called on every onCreateView, so each new view requests its own interstitial.
			loadInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv = (ListView) rootView.findViewById(R.id.strListView);
		feedTask = new NationalFeedTask();
		// onPreExecute runs right here on the main thread, so the dialog shows before the view is
		// returned.
		feedTask.execute();

		return rootView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A feed still loading goes with the view: its dialog closes while the window is still
		// attached, and the cancelled task never reaches onPostExecute. The next view fetches again.
		feedTask.cancel(false);
		feedTask.dialog.dismiss();
	}

	// Shows the interstitial if it is ready.
	public void showInterstitial() {
		if (interstitial != null) {
			// isLoaded guards against showing an ad that has not finished loading.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}

	/**
	 * Replaces any previous interstitial. Its listener calls back into showInterstitial on this
	 * fragment.
	 */
	void loadInterstitial() {

		// Built from the current activity, so this must run while the fragment is attached.
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId(getResources().getString(R.string.FULLSCREEN));
		AdRequest adReq = new AdRequest.Builder().build();
		interstitial.loadAd(adReq);
		// The listener is attached after loadAd is called and shows the ad as soon as it is
		// loaded, so it appears over the list without any user action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				NationalNewsFragment.this.showInterstitial();
			}
		});

	}

	/**
	 * The download is handed from doInBackground to showFeed through body; the String result is
	 * always null and carries nothing.
	 */
	private class NationalFeedTask extends AsyncTask<String, Void, String> {
		private String body;

		/**
		 * Made from getActivity at construction, so the task must be built while attached.
		 */
		private AlertDialog dialog = new SpotsDialog(getActivity(), R.style.Custom);

		public NationalFeedTask() {
			body = null;

		}

		@Override
		protected void onPreExecute() {

			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {

				URL url = new URL("http://feeds.foxnews.com/foxnews/national");
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setUseCaches(false);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				// Sends the request and blocks for the status code.
				int statusCode = urlConnection.getResponseCode();
				BufferedInputStream in;
				// For 400 and above the error stream is read, so body holds the error page, which
				// parses to null or to no item elements.
				if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
					in = new BufferedInputStream(urlConnection.getErrorStream());
				} else {
					in = new BufferedInputStream(urlConnection.getInputStream());
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer responseStr = new StringBuffer();
				String read = null;
				while ((read = reader.readLine()) != null) {
					responseStr.append(read);
					// Line breaks are restored as carriage returns, e.g. "a" and "b" become "a",
					// CR, "b", CR; the parser treats them as whitespace.
					responseStr.append('\r');
				}
				reader.close();
				body = responseStr.toString();

			} catch (Exception e) {

				// After a failure body is null, and showFeed only clears items and closes the
				// dialog.
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;

		}

		protected void updateProgress(Void... values) {

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		/**
		 * On the main thread: clears items so a later view does not repeat rows, then adds a
		 * trimmed NewsItem per item element in feed order, e.g. 25 items give 25 rows.
		 */
		protected void showFeed(String result) {
			super.onPostExecute(result);
			try {
				items.clear();
				if (body != null && !body.equals("")) {
					Document doc = parseXml(body);
					if (doc != null) {
						NodeList items1 = doc.getElementsByTagName("item");
						int count = items1.getLength();
						JSONArray items = new JSONArray();

						for (int i = 0; i < count; i++) {
							Element item = (Element) items1.item(i);
							// Absent tags yield empty strings, so an item without a date still
							// gets a row.
							NewsItem newsitem = new NewsItem(getTagText(item, "title").trim(),
									getTagText(item, "description").trim(), getTagText(item, "pubDate").trim());
							NationalNewsFragment.this.items.add(newsitem);
						}

						// Each finished task sets a new adapter over the same shared list.
						NewsAdapter adapter = new NewsAdapter(NationalNewsFragment.this.getActivity(), NationalNewsFragment.this.items);
						lv.setAdapter(adapter);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog closes whether parsing succeeded or threw.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}

		@Override
		protected void onPostExecute(String result) {
			showFeed(result);
		}

	}

}
