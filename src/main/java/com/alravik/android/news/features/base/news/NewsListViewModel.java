package com.alravik.android.news.features.base.news;

import android.content.Context;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.news.features.front.modules.PersonalizeModule;
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a news list and what the list reports about them. The list items are plain
 * holders: a view type and the data its view holder binds.
 */
public abstract class NewsListViewModel {
  private final Context context;
  private final String cst;

  protected NewsListViewModel(Context context, String cst) {
    this.context = context;
    this.cst = cst;
  }

  public Context getContext() {
    return context;
  }

  /** The section's content tracking string, as the feed gives it. */
  public String getCst() {
    return cst;
  }

  public abstract int getItemCount();

  /** Builds the items again from the data the model was made with. */
  public abstract void rebuild();

  public abstract boolean containsVideo();

  public static class NewsListItem {
    public int viewType;
    /** How many entries a module item shows, where its config sets that. */
    public int itemsSize;

    public NewsListItem(int viewType) {
      this.viewType = viewType;
    }
  }

  public static class NewsListContentItem extends NewsListItem {
    public Content content;
    /** The module label shown above the card, if any. */
    public final String label;
    public String frontHeadline;
    public Image promoImage;
    public final SectionType sectionType;

    public NewsListContentItem(int viewType, Content content, String label, String frontHeadline, Image promoImage) {
      this(viewType, content, label, frontHeadline, promoImage, null);
    }

    public NewsListContentItem(int viewType, Content content, String label, String frontHeadline, Image promoImage,
        SectionType sectionType) {
      super(viewType);
      this.content = content;
      this.label = label;
      this.frontHeadline = frontHeadline;
      this.promoImage = promoImage;
      this.sectionType = sectionType;
    }
  }

  /** A story added by continuous load more; its tap opens the loaded stories as a list. */
  public static class LoadMoreNewsListContentItem extends NewsListContentItem {
    public LoadMoreNewsListContentItem(int viewType, Content content) {
      super(viewType, content, null, null, null);
    }
  }

  public static class NewsListPersonalizedContentItem extends NewsListItem {
    public final PersonalizeModule module;

    public NewsListPersonalizedContentItem(int viewType, PersonalizeModule module) {
      super(viewType);
      this.module = module;
    }
  }

  /** A newsletter sign-up module; further newsletters for the same slot are offered as upsells. */
  public static class NewsListNewsLetterItem extends NewsListItem {
    public final NewsLetterConfig config;
    public final List<NewsLetterConfig> upsellNewsletters = new ArrayList<>();

    public NewsListNewsLetterItem(NewsLetterConfig config) {
      super(PhoneSectionNewsListViewModel.ViewTypes.VIEW_TYPE_NEWSLETTER_MODULE);
      this.config = config;
    }
  }

  public static class NewsListTaboolaItemMid extends NewsListItem {
    public NewsListTaboolaItemMid() {
      super(PhoneSectionNewsListViewModel.ViewTypes.VIEW_TYPE_TABOOLA_MID);
    }
  }

  public static class NewsListTaboolaItemBottom extends NewsListItem {
    public NewsListTaboolaItemBottom() {
      super(PhoneSectionNewsListViewModel.ViewTypes.VIEW_TYPE_TABOOLA_BOTTOM);
    }
  }
}
