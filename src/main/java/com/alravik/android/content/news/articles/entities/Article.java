package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A full story: content with an authoring type and, once populated, its body.
 */
public interface Article extends Content {

  /** The newsroom's kind of asset, e.g. "story" or "promo". */
  String getAuthoringTypeCode();

  /** The body in reading order; empty until the article is populated. */
  List<BodyElement> getBodyElements();
}
