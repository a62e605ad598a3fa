/*
 * Widget provider whose two hooks point at this package's provider and worker subclasses.
 */
package com.alravik.local.library.news.delawareonline.ui.widget;

public class USATodayWidgetProvider extends com.alravik.android.news.features.widget.USATodayWidgetProvider {

  @Override
  protected Class<?> getWidgetProviderClass() {
    return USATodayWidgetProvider.class;
  }

  /**
   * Fully qualified because the local worker shares the base worker's simple name.
   */
  @Override protected Class<? extends com.alravik.android.news.features.widget.WidgetWorker> getWidgetWorkerClass() {
    return com.alravik.local.library.news.delawareonline.ui.widget.WidgetWorker.class;
  }
}
