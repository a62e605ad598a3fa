package com.alravik.android.content.news.articles.impl;

/**
 * A story or video, of the kind the API named.
 */
public class ArticleImpl extends AbstractArticle {
  private final ContentType contentType;

  public ArticleImpl(ContentType contentType) {
    this.contentType = contentType;
  }

  @Override
  public ContentType getContentType() {
    return contentType;
  }
}
