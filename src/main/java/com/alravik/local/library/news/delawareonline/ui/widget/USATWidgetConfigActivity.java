/*
 * Widget configuration screen reusing shared behaviour; it only names this package's widget
 * provider class.
 */
package com.alravik.local.library.news.delawareonline.ui.widget;

public class USATWidgetConfigActivity extends com.alravik.android.news.features.widget.USATWidgetConfigActivity {

  @Override
  protected Class<?> getWidgetProviderClass() {
    return USATodayWidgetProvider.class;
  }
}
