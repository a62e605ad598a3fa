package com.alravik.android.content.news.articles.entities;

/**
 * A breaking-news alert; it opens the asset it is about.
 */
public class BreakingNewsArticle {
  private final String headline;
  private final String associatedAssetId;

  public BreakingNewsArticle(String headline, String associatedAssetId) {
    this.headline = headline;
    this.associatedAssetId = associatedAssetId;
  }

  public String getHeadline() {
    return headline;
  }

  public String getAssociatedAssetId() {
    return associatedAssetId;
  }
}
