package com.alravik.android.content.news.articles.entities;

/**
 * A picture: a promo image or a gallery slide.
 */
public class Image {
  private final String url;
  private final int width;
  private final int height;
  private final String caption;

  public Image(String url, int width, int height, String caption) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.caption = caption;
  }

  public String getUrl() {
    return url;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** The caption, or null. */
  public String getCaption() {
    return caption;
  }
}
