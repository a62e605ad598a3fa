package com.alravik.android.news.settings

import android.os.Bundle
import android.view.MotionEvent
import android.widget.TextView
import android.widget.Toast
import com.alravik.android.news.R
import com.alravik.android.extensions.getAppVersion
import java.util.Calendar

class ActivityAbout : SettingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_about_activity)
        setToolbarTitleDefault()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        displayAppInfo()
    }

    private fun displayAppInfo() {
        val textViewVersion = findViewById<TextView>(R.id.textViewVersion)
        val textViewCopyright = findViewById<TextView>(R.id.textViewCopyright)
        val versionDescription = resources.getString(R.string.version_description_label)
        val versionString = resources.getString(R.string.version)
        val version = applicationContext.getAppVersion()
        // Every "[YEAR]" in the template is replaced, using the year from the device clock and
        // default time zone.
        val versionDescriptionWithYear = versionDescription.replace("[YEAR]", Calendar.getInstance().get(Calendar.YEAR).toString())
        // "[VERSION]" is replaced with the installed app version.
        textViewVersion.text = versionString.replace("[VERSION]", version)
        textViewCopyright.text = versionDescriptionWithYear
    }

    private var pointerDownTime: Long = 0L
    private val fiveSeconds: Long = 5000L

    /**
     * Easter egg for enabling debug settings:
     * hold an additional finger on the screen for at least 5 seconds.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerUpTime = System.currentTimeMillis()

                // A down at 1000 ms and an up at 6000 ms gives 5000, which passes, while 4999 does
                // not.
                if (pointerUpTime - pointerDownTime >= fiveSeconds) {
                    Toast.makeText(
                        this.applicationContext,
                        "Congrats! The Easter \uD83E\uDD5A is yours!",
                        Toast.LENGTH_LONG
                    ).show()

                    // Enable debug settings
                    this.preferences.setDebugSettingsEnabled()
                }
            }
        }

        return super.onTouchEvent(ev)
    }
}
