package com.alravik.android.news.features.base.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of a news list, with the holders any news list can use.
 */
public abstract class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /** The position of the first item of the local section, or -1 when the list has none. */
  public int getLocalSectionFirstItemAdapterPosition() {
    return -1;
  }

  /** Holds a view that binds nothing per item. */
  public static class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
      super(itemView);
    }
  }

  /** Takes no room: the holder of items the list cannot show. */
  public static class CollapseViewHolder extends RecyclerView.ViewHolder {
    public CollapseViewHolder(Context context) {
      super(new View(context));
      itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }
  }
}
