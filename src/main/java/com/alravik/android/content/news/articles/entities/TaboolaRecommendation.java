package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * Recommended items from the recommendation service, shown on fronts as promos.
 */
public class TaboolaRecommendation {
  private final List<TaboolaAsset> assets;

  public TaboolaRecommendation(List<TaboolaAsset> assets) {
    this.assets = assets;
  }

  public List<TaboolaAsset> getAssets() {
    return assets;
  }

  /** One recommended item. */
  public static class TaboolaAsset {
    private final String name;
    private final String url;
    private final List<Thumbnail> thumbnails;

    public TaboolaAsset(String name, String url, List<Thumbnail> thumbnails) {
      this.name = name;
      this.url = url;
      this.thumbnails = thumbnails;
    }

    /** The item's title. */
    public String getName() {
      return name;
    }

    public String getUrl() {
      return url;
    }

    public List<Thumbnail> getThumbnails() {
      return thumbnails;
    }
  }

  /** A thumbnail picture of a recommended item. */
  public static class Thumbnail {
    private final String url;

    public Thumbnail(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }
}
