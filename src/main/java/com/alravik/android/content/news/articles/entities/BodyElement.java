package com.alravik.android.content.news.articles.entities;

/**
 * One block of an article's body.
 */
public interface BodyElement {

  /** The kind of block, e.g. "text" or "image". */
  String getType();

  /** The block's text, or an image's address. */
  String getValue();
}
