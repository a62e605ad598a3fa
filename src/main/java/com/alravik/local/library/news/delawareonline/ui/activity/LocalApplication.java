/*
 * Extends the shared application base, supplying this package's push receiver class.
 */
package com.alravik.local.library.news.delawareonline.ui.activity;

import android.content.BroadcastReceiver;

import com.alravik.android.news.EuclidApp;
import com.alravik.local.library.news.delawareonline.receiver.PushIntentReceiver;

public class LocalApplication extends EuclidApp {

  /**
   * Base hook; returns the local receiver subclass instead of the base one.
   */
  @Override protected Class<? extends BroadcastReceiver> getIntentReceiver() {
    return PushIntentReceiver.class;
  }
}
