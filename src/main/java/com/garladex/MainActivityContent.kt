package com.garladex

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.garladex.ui.navigation.NavGraph
import com.garladex.ui.theme.SurfaceCard

/**
 * App shell: NavGraph + update/announcement dialogs (shown over all screens).
 */
@Composable
internal fun MainActivityContent(activity: MainActivity) {
    // Composed first so the dialogs below sit over whichever screen NavGraph shows.
    NavGraph()

    // Null means no update dialog; tapping outside cancels an idle download, Later cancels any.
    activity.pendingUpdate?.let { info ->
        AlertDialog(
            onDismissRequest = CancelIdleDownload(activity),
            confirmButton = { UpdateButtonContent(activity, info)() },
            dismissButton = {
                TextButton(onClick = CancelDownloadAction(activity)) { Text("Later") }
            },
            title = { Text(info.versionName) },
            text = { Text(activity.downloadError ?: info.releaseNotes) },
            containerColor = SurfaceCard,
        )
    }

    // The announcement's sentAt is passed on dismiss, so OK and tapping outside act the same.
    activity.pendingAnnouncement?.let { announcement ->
        AlertDialog(
            onDismissRequest = { activity.dismissAnnouncement(announcement.sentAt) },
            confirmButton = {
                TextButton(onClick = { activity.dismissAnnouncement(announcement.sentAt) }) { Text("OK") }
            },
            title = { Text(announcement.title) },
            text = { Text(announcement.message) },
            containerColor = SurfaceCard,
        )
    }
}
