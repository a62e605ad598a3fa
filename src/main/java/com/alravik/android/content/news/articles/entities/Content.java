package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A piece of content a feed lists: a story, a video or a photo gallery.
 */
public interface Content {

  String getId();

  String getHeadline();

  /** The card headline; empty when the content has none. */
  String getShortHeadline();

  /** A Big Story's display headline, or null. */
  String getBigHeadline();

  String getDescription();

  /** The web address of the content. */
  String getUrl();

  ContentType getContentType();

  /** The content's own promo image, or null. */
  Image getPromoImage();

  /** The main topic the content is filed under, or null. */
  Tag getPrimaryTag();

  List<Tag> getRelatedTopics();

  /** Stories shown under this one when it leads a front; null when it has none. */
  List<Content> getHeroSpikes();

  /** True for sponsored or promotional items rather than newsroom content. */
  boolean isPromo();

  /** The kind of content; the API names each kind by its canonical name. */
  enum ContentType {
    TEXT("text"),
    VIDEO("video"),
    VRVIDEO("vrvideo"),
    VIDEO_PLAYLIST("video-playlist"),
    PHOTOS("gallery");

    private final String canonicalName;

    ContentType(String canonicalName) {
      this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
      return canonicalName;
    }

    /** The type with that canonical name (case ignored); TEXT for an unknown or missing name. */
    public static ContentType fromCanonicalName(String name) {
      for (ContentType type : values()) {
        if (type.canonicalName.equalsIgnoreCase(name)) {
          return type;
        }
      }
      return TEXT;
    }
  }
}
