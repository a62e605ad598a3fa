package com.alravik.android.news.features.front

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.asLiveData
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.features.base.FrontPagerFragment
import com.alravik.android.news.features.base.LocalSectionPagerFragment
import com.alravik.android.news.features.base.SectionPagerFragment
import com.alravik.android.news.features.base.news.NewsListFragment
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.features.base.tool_tip.SimpleTooltipUtils
import com.alravik.android.news.features.base.view.Ribbon
import com.alravik.android.news.features.base.view.RibbonViewModel
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity
import com.alravik.android.news.features.promo_detail.ActivityPromo
import com.alravik.android.news.settings.SettingsActivity
import com.alravik.android.news.settings.home_selection.DefaultHomeServiceImpl
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.NavigationTransformer
import dagger.hilt.android.AndroidEntryPoint

/**
 * The main screen: the toolbar and the ribbon over the section front. It opens on the reader's
 * home front and swaps the front when a section is picked.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ActivityNavigation : Hilt_ActivityNavigation(),
    SectionNewsListFragment.SectionNewsListFragmentInteractionListener,
    ManageFollowTopicsActivity.OnTopicFollowListener {

    /** The front element to scroll to once the front shows, as a deep link asks. */
    val frontTarget: String? get() = intent?.getStringExtra(EXTRA_FRONT_TARGET)

    private val navigation get() = NewsContent.getNavigation(this, R.raw.nav_config, NavigationTransformer())
    private val ribbonViewModel: RibbonViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<ComposeView>(R.id.ribbon).setContent { Ribbon(ribbonViewModel) }
        // The front loads a tapped tab's module itself and the screen follows it; pages would each take it, so a
        // pager gives way to the tab's front.
        ribbonViewModel.ribbonState.asLiveData().observe(this) { state ->
            val tab = state.selectedTab?.module ?: return@observe
            val pager = supportFragmentManager.findFragmentById(R.id.fragment_container) is FrontPagerFragment
            if (pager && tab.navigationType != NavModule.NavType.PROMO) showModule(tab) else setCurrent(tab)
        }
        val saved = savedInstanceState?.getString(STATE_MODULE)?.let { navigation.getModuleByName(it) }
        if (saved != null) {
            setCurrent(saved)
        } else {
            val home = DefaultHomeServiceImpl.getCurrentDefaultHome(PreferencesManager.getDefaultHomeSelection(this))
            showModule(navigation.getModuleByName(home) ?: navigation.firstHeadlinesModule)
        }
    }

    /**
     * Makes [module] (its first child for a parent) the current module, its top-level module the current section,
     * and its title the screen's.
     */
    private fun setCurrent(module: NavModule) {
        val shown = module.children?.firstOrNull() ?: module
        currentModule = shown
        currentSection = navigation.modules.firstOrNull { m -> (listOf(m) + m.children.orEmpty()).any { it.name == shown.name } } ?: shown
        supportActionBar?.title = shown.title
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentModule?.let { outState.putString(STATE_MODULE, it.name) }
    }

    override fun onDestroy() {
        // The kept front views hold this activity; a new one builds its own.
        labelToViewModelMap.clear()
        super.onDestroy()
    }

    /**
     * Shows the front of [module] for the local publication [propertyId]: a parent's children, and a LOCAL module
     * without a publication, as pages. The ribbon marks the module's tab and keeps no tap for the new front to replay.
     */
    fun showModule(module: NavModule, propertyId: String? = null) {
        setCurrent(module)
        ribbonViewModel.show(getCurrentSection())
        val front = when {
            !module.children.isNullOrEmpty() -> SectionPagerFragment.newInstance(module.name)
            module.navigationType == NavModule.NavType.LOCAL && propertyId == null -> LocalSectionPagerFragment.newInstance(module.name)
            else -> SectionNewsListFragment.newInstance(module.name, propertyId)
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, front).commit()
    }

    override fun onSectionClicked(navModule: NavModule, location: String?) = showModule(navModule)

    /** Opens the app's search page. */
    override fun onSearchIconClicked() {
        val url = ApiEnvironmentManager.getBaseUrl(this).trimEnd('/') + "/search"
        startActivity(ActivityPromo.getOembedIntent(this, url, getCurrentSection().name))
    }

    override fun onSettingsIconClicked() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /** Caught up: back to the top of the front. */
    override fun onCaughtUpViewClicked() {
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? NewsListFragment)?.scrollToTop()
    }

    /** Shows the LOCAL front of the publication [propertyId]. */
    fun navigateToLocalFront(propertyId: String, publicationName: String?) {
        val local = navigation.allModules.firstOrNull { it.navigationType == NavModule.NavType.LOCAL } ?: return
        showModule(local, propertyId)
        publicationName?.let { supportActionBar?.title = it }
    }

    fun navigateToMyTopics() {
        startActivity(Intent(this, ManageFollowTopicsActivity::class.java))
    }

    /** Points the reader at alerts, once: the tip is marked seen when shown. */
    fun showAlertsTabToolTip() {
        PreferencesManager.setCoachMarkInHomeSeen(this)
        showToolTip(getString(R.string.alerts_tooltip)) {}
    }

    /** Invites a signed-out reader to sign in; a tap on the tip starts the sign-in. */
    fun showSignInToolTip() {
        showToolTip(getString(R.string.sign_in_tooltip)) { SubscriptionManager.startSignIn(this) }
    }

    private fun showToolTip(text: String, onDismiss: () -> Unit) {
        val anchor = findViewById<Toolbar>(R.id.toolbar) ?: return
        anchor.post {
            if (!isFinishing && anchor.windowToken != null) {
                SimpleTooltipUtils.showToolTip(this, text, anchor, { onDismiss() }, 4, Gravity.TOP)
            }
        }
    }

    /** A front's view kept for the next fragment with the same label. */
    open class FragmentViewModel(val view: View)

    companion object {
        const val EXTRA_FRONT_TARGET = "FRONT_TARGET"
        private const val STATE_MODULE = "current_module"

        /** The front views kept by fragment label. */
        @JvmField
        val labelToViewModelMap = HashMap<String, FragmentViewModel>()

        private var currentModule: NavModule? = null
        private var currentSection: NavModule? = null

        /** The module whose front the main screen shows. */
        @JvmStatic
        fun getCurrentModule(): NavModule = checkNotNull(currentModule) { "The main screen shows no front yet" }

        /** The section picked: the current module, or the parent whose child it is. */
        @JvmStatic
        fun getCurrentSection(): NavModule = currentSection ?: getCurrentModule()
    }
}
