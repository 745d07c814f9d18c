package com.quatenor.newsusa;

/** One story of a feed, as its item's title, description and pubDate. */
public class NewsItem {
    private final String title;
    private final String description;
    private final String pubDate;

    /**
     * The values are stored as given and never checked, so a getter returns null if null was
     * passed.
     */
    public NewsItem(String title, String description, String pubDate) {
        this.title = title;
        this.description = description;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }
}
