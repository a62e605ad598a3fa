package com.alravik.android.utils

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/** Where a runtime permission request stands, as the screen shows it. */
sealed interface PermissionStatus {
    /** Nothing asked, or the last dialog was dismissed. */
    data object Undecided : PermissionStatus

    /** The system request is to be made. */
    data object Request : PermissionStatus

    /** Refused once: the app explains why before asking again. */
    data object ShowRationale : PermissionStatus

    /** Refused for good: only the system settings can grant it now. */
    data object Denied : PermissionStatus

    data object Granted : PermissionStatus
}

/**
 * Asks the system for one runtime [permission] and reports the answer to [onStatus]: Granted, ShowRationale when
 * the system would show a rationale (refused once), else Denied. Build it in the activity's onCreate, as its
 * result launcher must be registered before the activity starts.
 */
class PermissionManager(
    private val activity: ComponentActivity,
    private val permission: String,
    private val onStatus: (PermissionStatus) -> Unit,
) {
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onStatus(
            when {
                granted -> PermissionStatus.Granted
                activity.shouldShowRequestPermissionRationale(permission) -> PermissionStatus.ShowRationale
                else -> PermissionStatus.Denied
            }
        )
    }

    fun requestPermission() = launcher.launch(permission)
}
