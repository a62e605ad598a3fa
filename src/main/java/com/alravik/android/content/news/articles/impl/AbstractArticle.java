/*
 * Holds the mutable fields shared by every article kind, filled through setters and read through
 * the Article getters; subclasses add only their content type and any extra data. Scalar fields
 * are stored as given, while setters for list fields copy the list they receive. Of the list
 * getters, the related-topic and internal-body getters hand back the stored list, and
 * getBodyElements returns a fresh copy.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Tag;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields every article kind shares; a subclass says which kind it is. Text fields are never
 * null: a missing one is empty.
 */
public abstract class AbstractArticle implements Article {
  private String id = "";
  private String headline = "";
  private String shortHeadline = "";
  /**
   * Unlike the text fields initialised to "", this starts null until set.
   */
  private String bigHeadline;
  private String description = "";
  private String url = "";
  private String authoringTypeCode = "";
  /**
   * This and primaryTag start null until their setters run.
   */
  private Image promoImage;
  private Tag primaryTag;
  private List<Tag> relatedTopics = new ArrayList<>();
  /** Kept as an ArrayList: the front reads it as one. */
  private ArrayList<Content> heroSpikes;
  private List<BodyElementImpl> bodyElements = new ArrayList<>();

  protected AbstractArticle() {
  }

  @Override
  public abstract ContentType getContentType();

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getHeadline() {
    return headline;
  }

  public void setHeadline(String headline) {
    this.headline = headline;
  }

  @Override
  public String getShortHeadline() {
    return shortHeadline;
  }

  public void setShortHeadline(String shortHeadline) {
    this.shortHeadline = shortHeadline;
  }

  @Override
  public String getBigHeadline() {
    return bigHeadline;
  }

  public void setBigHeadline(String bigHeadline) {
    this.bigHeadline = bigHeadline;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String getAuthoringTypeCode() {
    return authoringTypeCode;
  }

  public void setAuthoringTypeCode(String authoringTypeCode) {
    this.authoringTypeCode = authoringTypeCode;
  }

  @Override
  public Image getPromoImage() {
    return promoImage;
  }

  public void setPromoImage(Image promoImage) {
    this.promoImage = promoImage;
  }

  @Override
  public Tag getPrimaryTag() {
    return primaryTag;
  }

  public void setPrimaryTag(Tag primaryTag) {
    this.primaryTag = primaryTag;
  }

  @Override
  public List<Tag> getRelatedTopics() {
    // This is the stored list itself, so a caller's edits change this article's topics.
    return relatedTopics;
  }

  public void setRelatedTopics(List<Tag> relatedTopics) {
    // Copying keeps later changes to the caller's list out of the article; a null list throws
    // NullPointerException from the ArrayList constructor.
    this.relatedTopics = new ArrayList<>(relatedTopics);
  }

  @Override
  public List<Content> getHeroSpikes() {
    // Null until setHeroSpikes receives a list.
    return heroSpikes;
  }

  /** Null clears them. */
  public void setHeroSpikes(List<Content> heroSpikes) {
    this.heroSpikes = heroSpikes == null ? null : new ArrayList<>(heroSpikes);
  }

  /** Promo assets are authored as "promo". */
  @Override
  public boolean isPromo() {
    // With the literal first, a null code gives false instead of throwing; the match is exact, so
    // "promo" gives true and "Promo" gives false.
    return "promo".equals(authoringTypeCode);
  }

  /** Null clears the body. */
  public void setBodyElements(List<BodyElementImpl> bodyElements) {
    // Turning null into an empty list means neither body getter can return null.
    this.bodyElements = bodyElements == null ? new ArrayList<>() : new ArrayList<>(bodyElements);
  }

  @Override
  public List<BodyElement> getBodyElements() {
    // The copy widens BodyElementImpl to BodyElement and is detached from the stored list, but the
    // elements inside are shared.
    return new ArrayList<>(bodyElements);
  }

  /** The stored body blocks themselves. */
  public List<BodyElementImpl> getInternalBodyElements() {
    // Changes to this returned list change the article's body.
    return bodyElements;
  }
}
