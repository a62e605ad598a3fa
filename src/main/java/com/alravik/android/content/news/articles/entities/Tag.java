/*
 * Holds a topic's id and display name, fixed at construction and handed back unchanged.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * A topic content is filed under.
 */
public class Tag {
  private final String id;
  private final String name;

  public Tag(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
