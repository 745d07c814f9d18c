/*
 * Binds NewsItem objects to list rows. getView inflates a row only when no recycled view is given
 * and caches its title, description, date and share button in a ViewHolder stored as the view's
 * tag. It then fills those views from the item at the position, rendering the description as HTML.
 * The share button opens a chooser for a plain-text send intent built from the item's title.
 */
package com.quatenor.newsusa;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	/** Each adapter keeps the list it was given. */
	private ArrayList<NewsItem> items;
	Context context;
	private LayoutInflater inflater;

	public NewsAdapter(Context context, ArrayList<NewsItem> items) {

		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row to recycle; otherwise its tag already holds the cached
		// views, saving findViewById on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topstory_data, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.shareButton = (ImageButton) convertView.findViewById(R.id.share);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getTitle());
		holder.description.setText(Html.fromHtml(items.get(position).getDescription()));
		holder.date.setText(items.get(position).getPubDate());
		// A fresh listener is set on every bind, so a recycled row shares the item at its current
		// position.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(android.content.Intent.ACTION_SEND);

				i.setType("text/plain");

				i.putExtra(android.content.Intent.EXTRA_TEXT, items.get(position).getTitle().toString());

				// Putting EXTRA_TEXT again replaces the first value, so the shared text is the
				// title, two newlines and a fixed link.
				i.putExtra(android.content.Intent.EXTRA_TEXT, items.get(position).getTitle().toString()
						+ "\n\nhttps://play.google.com/store/apps/details?id=com.example.feedapp");

				context.startActivity(Intent.createChooser(i, "Share Via......................................."));

			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView title, description, date;
		ImageButton shareButton;
	}
}
