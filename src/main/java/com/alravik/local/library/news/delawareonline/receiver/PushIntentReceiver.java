/*
 * Package-local subclass of the shared push receiver, adding no behaviour.
 */
package com.alravik.local.library.news.delawareonline.receiver;

public class PushIntentReceiver extends com.alravik.android.news.receiver.PushIntentReceiver {
}
