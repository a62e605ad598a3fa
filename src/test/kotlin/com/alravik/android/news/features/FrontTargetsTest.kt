/*
 * Resolves an explicit intent for each screen class against the app's manifest. A null result
 * means the class is not declared as an activity, and the assertion message then names that class.
 */
package com.alravik.android.news.features

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.gallery_pager.ActivityGallery
import com.alravik.android.news.features.gallery_vertical.ActivityVerticalGallery
import com.alravik.android.news.features.manage_publications.ActivityPublicationSelection
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity
import com.alravik.android.news.features.promo_detail.ActivityPromo
import com.alravik.android.news.features.sports_scores.ActivityScores
import com.alravik.android.news.features.standalone.ActivityStandaloneNews
import com.alravik.android.weather.ActivityWeather
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every screen the front's taps open is declared, so the system can start it. */
@RunWith(RobolectricTestRunner::class)
class FrontTargetsTest {
    @Test
    fun everyTargetIsDeclared() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // An explicit intent names its class directly, so it resolves only through a manifest
        // declaration, whatever intent filters exist.
        listOf(
            ActivityArticle::class.java, ActivityGallery::class.java, ActivityVerticalGallery::class.java,
            ActivityPromo::class.java, ActivityStandaloneNews::class.java, ActivityScores::class.java,
            ActivityWeather::class.java, ManageFollowTopicsActivity::class.java, ActivityPublicationSelection::class.java
        ).forEach { assertNotNull(it.name, app.packageManager.resolveActivity(Intent(app, it), 0)) }
    }
}
