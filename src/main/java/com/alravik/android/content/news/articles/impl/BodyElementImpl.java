/*
 * Pairs a body block's type with its value, both fixed at construction and returned as given.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.BodyElement;

/**
 * A body block as read from the content API.
 */
public class BodyElementImpl implements BodyElement {
  private final String type;
  private final String value;

  public BodyElementImpl(String type, String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String getValue() {
    return value;
  }
}
