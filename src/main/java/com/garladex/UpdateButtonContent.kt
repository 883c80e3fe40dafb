/*
 * Renders the update button for one UpdateInfo, reading MainActivity's download state on each
 * recomposition. A click clears any earlier error and starts the download. While the download runs
 * the button is disabled and shows a spinner, and after a failure its label reads Retry.
 */
package com.garladex

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garladex.data.UpdateInfo
import com.garladex.ui.theme.Gold

internal class UpdateButtonContent(
    private val activity: MainActivity,
    private val info: UpdateInfo
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                if (activity.downloadError != null) activity.downloadError = null
                activity.downloadAndInstallUpdate(info.downloadUrl)
            },
            enabled = !activity.isDownloadingUpdate,
            colors  = ButtonDefaults.buttonColors(containerColor = Gold)
        ) {
            if (activity.isDownloadingUpdate) {
                CircularProgressIndicator(
                    modifier    = Modifier,
                    color       = MaterialTheme.colorScheme.background,
                    strokeWidth = 2.dp
                )
            } else {
                // Since downloadError stays set after any failure, the label tells apart a first
                // attempt from a retry.
                Text(
                    if (activity.downloadError != null) "Retry" else "Install Update",
                    color = MaterialTheme.colorScheme.background
                )
            }
        }
    }
}
