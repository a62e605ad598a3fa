/*
 * Reads the app configuration through ApplicationConfiguration.getAppConfig and checks what it
 * parses. This covers the home front's module list, the fallback to the default front, and the
 * lookup of followable topics. It also covers the auto-refresh times and FrontElementType's name
 * parsing and mapping to section types.
 */
package com.alravik.android.news.features.configuration

import androidx.test.core.app.ApplicationProvider
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.configuration.impl.FrontElementType.*
import com.alravik.android.content.news.articles.entities.SectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationConfigurationTest {
    /**
     * The config is read from the application context when the test instance is built.
     */
    private val config = ApplicationConfiguration.getAppConfig(ApplicationProvider.getApplicationContext())

    @Test
    fun homeFrontModulesAreReadInConfigOrder() {
        val home = config.getFrontConfig("home")!!
        assertEquals(
            listOf(AD, WEATHER, SECTION_LOCAL, AD, NEWSLETTER, AD, SAVED_ARTICLES),
            home.moduleConfigs.map { it.type }
        )
        // Positions line up with the types index by index, so SAVED_ARTICLES sits at position 99.
        assertEquals(listOf(3, 5, 8, 11, 14, 18, 99), home.moduleConfigs.map { it.position })
        // Index 3 is the second AD, and its internal position name is home_2.
        assertEquals("home_2", home.moduleConfigs[3].internalPositionName)
        assertEquals(false, home.isCaughtUpConfigured)
        // A front without its own entry gets the default layout, and later calls share the config read first.
        assertSame(config.getFrontConfig("default"), config.getFrontConfig("sports"))
        // The no-argument getAppConfig returns the very instance read first.
        assertSame(config, ApplicationConfiguration.getAppConfig())
    }

    @Test
    fun followableTopicsAndAutoRefreshComeFromTheConfig() {
        assertEquals("sports", config.getFollowableTopicsConfigById("sports").front)
        // An unknown topic id still yields a config object, whose front is null.
        assertNull(config.getFollowableTopicsConfigById("no-such-topic").front)
        val refresh = config.frontAutoRefreshConfig!!
        assertEquals(listOf("home" to 5), refresh.sections.map { it.section to it.refreshTime })
        assertEquals(15, refresh.defaultRefreshTime)
    }

    @Test
    fun frontElementTypeNamesAndSections() {
        assertEquals(WEATHER, FrontElementType.fromString("weather"))
        // Name matching ignores case, so "Section_Local" parses to SECTION_LOCAL.
        assertEquals(SECTION_LOCAL, FrontElementType.fromString("Section_Local"))
        assertEquals(UNKNOWN, FrontElementType.fromString("no_such_module"))
        // An unknown name and null both map to UNKNOWN rather than failing.
        assertEquals(UNKNOWN, FrontElementType.fromString(null))
        assertEquals(SectionType.LOCAL, SECTION_LOCAL.toSectionType())
        assertEquals(SectionType.EDITORS_PICKS, SECTION_EDITORS_PICKS.toSectionType())
        assertEquals(SectionType.PREMIUM_CONTENT, PREMIUMCONTENT.toSectionType())
        // A type with no section of its own, such as WEATHER, maps to FRONT.
        assertEquals(SectionType.FRONT, WEATHER.toSectionType())
    }
}
