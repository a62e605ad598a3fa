package com.alravik.android.news.features.base.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb;
import com.alravik.android.news.R;
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.features.base.view.SavedArticleIcon;
import com.alravik.android.news.features.front.ActivityNavigation;
import com.alravik.android.news.features.saved.SavedContent;
import com.alravik.android.subscriptions.SubscriptionManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a news list. Its view is kept in the host's label map, so a later fragment
 * with the same label takes the old view, list and scroll position over instead of building anew.
 */
public abstract class NewsListFragment extends Fragment implements IconStatusUpdateRegistrationListener {
  protected RecyclerView recyclerView;
  private String fragmentLabel;
  private String cstOriginatingSection;
  private final List<WeakReference<SavedArticleIcon>> icons = new ArrayList<>();
  private SavedArticleIcon iconToUpdate;

  public abstract NewsListAdapter getFrontAdapter();

  public abstract NewsListClickListener getNewsListClickListener();

  /** Inflates a fresh view for the list. */
  public abstract View createNewView(LayoutInflater inflater, ViewGroup container);

  public abstract RecyclerView findRecyclerView(View view);

  public abstract void scrollToTop();

  /** Takes over a view an earlier fragment with the same label built. */
  public void instantiateFromOldView(View view) {
    recyclerView = findRecyclerView(view);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ActivityNavigation.FragmentViewModel old = ActivityNavigation.labelToViewModelMap.get(getFragmentLabel());
    if (old != null && old.getView().getParent() == null) {
      instantiateFromOldView(old.getView());
      return old.getView();
    }
    return createNewView(inflater, container);
  }

  @Override
  public void onResume() {
    super.onResume();
    for (WeakReference<SavedArticleIcon> ref : icons) {
      SavedArticleIcon icon = ref.get();
      if (icon != null) {
        icon.refresh();
      }
    }
  }

  /** The key of this fragment's view in the host's label map. */
  public String getFragmentLabel() {
    if (fragmentLabel == null) {
      fragmentLabel = createFragmentLabel();
    }
    return fragmentLabel;
  }

  protected String createFragmentLabel() {
    return getClass().getSimpleName();
  }

  public String getCstOriginatingSection() {
    return cstOriginatingSection;
  }

  public void setCstOriginatingSection(String cstOriginatingSection) {
    this.cstOriginatingSection = cstOriginatingSection;
  }

  public Parcelable saveScrollState() {
    return recyclerView == null || recyclerView.getLayoutManager() == null
        ? null : recyclerView.getLayoutManager().onSaveInstanceState();
  }

  public void restoreScrollState(Parcelable state) {
    if (state != null && recyclerView.getLayoutManager() != null) {
      recyclerView.getLayoutManager().onRestoreInstanceState(state);
    }
  }

  public void scrollToPosition(int position) {
    recyclerView.scrollToPosition(position);
  }

  @Override
  public void registerIcon(SavedArticleIcon icon) {
    for (WeakReference<SavedArticleIcon> ref : icons) {
      if (ref.get() == icon) {
        return;
      }
    }
    icons.add(new WeakReference<>(icon));
  }

  /** The save icon to redraw once the paywall or sign-in closes. */
  public void setIconToUpdate(SavedArticleIcon icon) {
    iconToUpdate = icon;
  }

  /**
   * The paywall: the story is not opened; the reader may sign in. Closing it redraws the save
   * icon that led to it.
   */
  public void showPaywall(Content content, int position) {
    new AlertDialog.Builder(requireContext())
        .setTitle(R.string.paywall_title)
        .setMessage(getString(R.string.paywall_message, content.getHeadline()))
        .setPositiveButton(R.string.paywall_sign_in, (d, w) -> SubscriptionManager.INSTANCE.startSignIn(requireContext()))
        .setNegativeButton(R.string.paywall_not_now, null)
        .setOnDismissListener(d -> {
          if (iconToUpdate != null) {
            iconToUpdate.refresh();
            iconToUpdate = null;
          }
        })
        .show();
  }

  /**
   * What a tap on a list item does: a gallery opens as a gallery, a promo as a promo, any other
   * article as a story; the story is marked viewed.
   */
  public abstract static class NewsListClickListener {
    public void onContentClicked(Content content, View view, int position, SectionType sectionType) {
      onContentClicked(content, view, position, sectionType, null);
    }

    public void onContentClicked(Content content, View view, int position, SectionType sectionType, String sectionName) {
      RealmDb.markViewed(content.getId());
      if (content instanceof AssetGallery) {
        launchGallery((AssetGallery) content, position, sectionType);
      } else if (content.isPromo() && content instanceof Article) {
        launchPromo((Article) content, sectionType);
      } else if (content instanceof Article) {
        launchArticle((Article) content, sectionType);
      }
    }

    /** Saves the story, or unsaves it; the tapped save icon shows the new state. */
    public void onSaveClicked(Content content, View view) {
      saveContent(content, view);
    }

    /** The saving itself, after whatever an override of onSaveClicked does first. */
    public final void saveContent(Content content, View view) {
      SavedContent.toggle(content);
      if (view instanceof SavedArticleIcon) {
        ((SavedArticleIcon) view).refresh();
      }
    }

    /** Offers the story's web address to share. */
    public void onLongClicked(Content content, View view, int position) {
      if (view == null || content.getUrl() == null || content.getUrl().isEmpty()) {
        return;
      }
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
          .putExtra(Intent.EXTRA_SUBJECT, content.getHeadline())
          .putExtra(Intent.EXTRA_TEXT, content.getUrl());
      view.getContext().startActivity(Intent.createChooser(send, null));
    }

    public abstract void launchArticle(Article article, SectionType sectionType);

    public abstract void launchGallery(AssetGallery gallery, int position, SectionType sectionType);

    public abstract void launchPromo(Article promo, SectionType sectionType);

    public abstract String getPublicationNameIfInLocalContext(int position);
  }
}
