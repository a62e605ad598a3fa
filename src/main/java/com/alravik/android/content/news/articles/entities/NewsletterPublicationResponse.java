package com.alravik.android.content.news.articles.entities;

/**
 * The API's answer to a newsletter sign-up.
 */
public class NewsletterPublicationResponse {
  private final String email;
  private final String newsletter;
  private final String status;

  public NewsletterPublicationResponse(String email, String newsletter, String status) {
    this.email = email;
    this.newsletter = newsletter;
    this.status = status;
  }

  public String getEmail() {
    return email;
  }

  public String getNewsletter() {
    return newsletter;
  }

  /** "subscribed", or the API's word for another outcome. */
  public String getStatus() {
    return status;
  }
}
