/*
 * A gallery article whose content type is always PHOTOS and which adds a list of slide images to
 * the shared article fields.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo gallery; its slides are set when it is populated.
 */
public class AssetGalleryImpl extends AbstractArticle implements AssetGallery {
  private List<Image> images = new ArrayList<>();

  @Override
  public ContentType getContentType() {
    return ContentType.PHOTOS;
  }

  @Override
  public List<Image> getImages() {
    // The stored list itself, so edits here change the gallery.
    return images;
  }

  public void setImages(List<Image> images) {
    // Copied from the caller's list; null throws.
    this.images = new ArrayList<>(images);
  }
}
