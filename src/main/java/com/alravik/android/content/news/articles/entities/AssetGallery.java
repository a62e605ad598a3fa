package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A photo gallery; its slides arrive when it is populated.
 */
public interface AssetGallery extends Article {

  /** The slides in order; empty until the gallery is populated. */
  List<Image> getImages();
}
