/*
 * Empty subclass placing the shared loading activity under this app's package.
 */
package com.alravik.local.library.news.delawareonline.ui.activity;

import com.alravik.android.news.features.splash.ActivityLoading;

public class LocalActivity extends ActivityLoading {
}
