package com.alravik.android.content.news.articles.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A section's feed as the content API serves it: its stories in order, the Big Story collection
 * above them, and the headline and promo image the front shows for each story (by content id).
 */
public class ContentFeed {
  private final List<Content> contents = new ArrayList<>();
  private final Map<String, String> contentsFrontHeadlines = new HashMap<>();
  private final Map<String, Image> contentsPromoImages = new HashMap<>();
  private final List<Content> bigStoryCollection = new ArrayList<>();
  private final Map<String, String> bigStoryFrontHeadlines = new HashMap<>();
  private final Map<String, Image> bigStoryPromoImages = new HashMap<>();
  private String layout;
  private String sectionCst;
  private String cstOriginatingSection;
  private String ssts;

  public List<Content> getContents() {
    return contents;
  }

  /** Front headlines by content id; a story without one is absent. */
  public Map<String, String> getContentsFrontHeadlines() {
    return contentsFrontHeadlines;
  }

  /** Front promo images by content id; a story without one is absent. */
  public Map<String, Image> getContentsPromoImages() {
    return contentsPromoImages;
  }

  /** The Big Story items, first the lead; empty when the section has none. */
  public List<Content> getBigStoryCollection() {
    return bigStoryCollection;
  }

  public Map<String, String> getBigStoryFrontHeadlines() {
    return bigStoryFrontHeadlines;
  }

  public Map<String, Image> getBigStoryPromoImages() {
    return bigStoryPromoImages;
  }

  /** The name of the front layout the section asks for, or null. */
  public String getLayout() {
    return layout;
  }

  public void setLayout(String layout) {
    this.layout = layout;
  }

  /** The content section tag the front is tracked under. */
  public String getSectionCst() {
    return sectionCst;
  }

  public void setSectionCst(String sectionCst) {
    this.sectionCst = sectionCst;
  }

  /** The content section tag that stories opened from this front report as their origin. */
  public String getCstOriginatingSection() {
    return cstOriginatingSection;
  }

  public void setCstOriginatingSection(String cstOriginatingSection) {
    this.cstOriginatingSection = cstOriginatingSection;
  }

  /** The section/subsection targeting string for ads. */
  public String getSsts() {
    return ssts;
  }

  public void setSsts(String ssts) {
    this.ssts = ssts;
  }

  /**
   * Puts the feed's tracking under the given module name: a front assembled from several
   * sections is tracked as itself rather than as the sections its stories came from.
   */
  public void updateCstNames(String moduleName) {
    sectionCst = moduleName;
    cstOriginatingSection = moduleName;
  }
}
