/*
 * Starts the update and announcement checks when the activity is created, and passes itself to
 * MainActivityContent for the UI. Results come back as Compose state that UI code such as
 * UpdateButtonContent reads. downloadAndInstallUpdate enqueues an APK request with
 * DownloadManager. A coroutine then polls that request every 300 ms, updating progress, errors and
 * the busy flag, and on success opens the file in the package installer. cancelDownload removes
 * the request by its stored id. An announcement is shown only when newer than a timestamp kept in
 * private preferences, which dismissAnnouncement advances.
 */
package com.garladex

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.garladex.data.SessionManager
import com.garladex.data.UpdateChecker
import com.garladex.data.UpdateInfo
import com.garladex.data.repository.AdminRepository
import com.garladex.data.repository.Announcement
import com.garladex.ui.theme.GarlaDexTheme
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Set only when the fetched versionCode is strictly higher than this build's. Cleared after
     * the installer intent launches, or by the cancel actions.
     */
    internal var pendingUpdate by mutableStateOf<UpdateInfo?>(null)
    /**
     * Newest unseen announcement. Anyone can read it, but only checkForAnnouncement and
     * dismissAnnouncement write it.
     */
    var pendingAnnouncement by mutableStateOf<Announcement?>(null)
        private set

    /**
     * True from the start of a download until polling sees success, failure or a vanished row, or
     * until cancelDownload runs.
     */
    internal var isDownloadingUpdate by mutableStateOf(false)
    /**
     * Otherwise a fraction from 0 to 1, for example 3 MB of 12 MB gives 0.25. Reset to -1 at each
     * new download, but left as is when polling ends.
     */
    internal var downloadProgress    by mutableFloatStateOf(-1f)   // -1 = indeterminate
    /**
     * Message for the latest failure, or null when there is none. Cleared at each new download
     * start and by cancelDownload.
     */
    internal var downloadError       by mutableStateOf<String?>(null)
    /**
     * Id returned by DownloadManager.enqueue, or -1 when no request is stored. Both the polling
     * query and cancelDownload key on it.
     */
    internal var activeDownloadId    = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Both checks run asynchronously in lifecycleScope, so their results arrive after
        // setContent and trigger recomposition.
        checkForUpdates()
        checkForAnnouncement()
        setContent {
            GarlaDexTheme {
                MainActivityContent(activity = this)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // isChangingConfigurations skips restarts such as rotation, so recreating the activity
        // doesn't drop the player from the lobby.
        if (!isChangingConfigurations && SessionManager.inLobby) {
            // The ids are captured before exitLobby, so the leave call gets the values held at
            // this point.
            val gameId   = SessionManager.gameId
            val playerId = SessionManager.playerId
            SessionManager.exitLobby()
            if (gameId.isNotBlank() && playerId.isNotBlank()) {
                // Skipped when either id is blank.
                lifecycleScope.launch { leaveGameOnStop(gameId, playerId) }
            }
        }
    }

    private fun checkForUpdates() {
        lifecycleScope.launch {
            // A null result ends the check silently. An equal or older versionCode sets nothing.
            val info = UpdateChecker.fetchLatest() ?: return@launch
            if (info.versionCode > BuildConfig.VERSION_CODE) pendingUpdate = info
        }
    }

    internal fun downloadAndInstallUpdate(downloadUrl: String) {
        // Without external files storage the method stops at once, setting only the error message.
        val downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: run { downloadError = "External storage unavailable"; return }

        // State is reset before enqueueing, so the UI shows an indeterminate spinner and no stale
        // error.
        isDownloadingUpdate = true
        downloadProgress    = -1f
        downloadError       = null

        val destFile = File(downloadsDir, "GarlaDex-update.apk")
        // An older APK of the same name is removed first. The request below writes to the same
        // directory and name, so destFile is the file that installApk later opens.
        if (destFile.exists()) destFile.delete()

        val request = DownloadManager.Request(Uri.parse(downloadUrl)).apply {
            setTitle("Word Imposter Update")
            setDescription("Downloading…")
            setDestinationInExternalFilesDir(
                this@MainActivity,
                Environment.DIRECTORY_DOWNLOADS,
                "GarlaDex-update.apk"
            )
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            // Metered and roaming networks are allowed, so the download is not held back waiting
            // for another network.
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
        }

        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        activeDownloadId = dm.enqueue(request)

        // Each pass reads the one row for the stored id, then ends on success or failure, or
        // records progress and sleeps 300 ms. The loop belongs to lifecycleScope, so it stops when
        // the activity is destroyed.
        lifecycleScope.launch {
            var downloading = true
            while (downloading) {
                val cursor = dm.query(DownloadManager.Query().setFilterById(activeDownloadId))
                // An empty cursor means the row no longer exists, as after a removal. Polling ends
                // with an error in that case.
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    downloading       = false
                    isDownloadingUpdate = false
                    downloadError     = "Download was cancelled externally"
                    return@launch
                }

                // All four columns are read before the cursor closes. The reason is used only for
                // STATUS_FAILED.
                val status    = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val reason    = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                val progress  = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                cursor.close()

                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        downloading         = false
                        // The busy flag is cleared before installing, so the button is enabled
                        // again even if installApk throws. pendingUpdate is cleared only when the
                        // installer intent starts.
                        isDownloadingUpdate = false
                        try {
                            installApk(destFile)
                            pendingUpdate = null
                        } catch (e: Exception) {
                            downloadError = "Install failed: ${e.message}"
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        downloading         = false
                        isDownloadingUpdate = false
                        downloadError       = downloadFailReason(reason)
                    }
                    else -> {
                        if (totalSize > 0) downloadProgress = progress.toFloat() / totalSize
                        delay(300)
                    }
                }
            }
        }
    }

    /**
     * Named DownloadManager error constants map to fixed messages. Other values in 400..599 are
     * treated as HTTP statuses, so 404 becomes "HTTP error 404". Anything else is shown as a raw
     * code.
     */
    internal fun downloadFailReason(code: Int): String = when (code) {
        DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Not enough storage space"
        DownloadManager.ERROR_HTTP_DATA_ERROR    -> "Network error during download"
        DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unexpected server response"
        DownloadManager.ERROR_FILE_ERROR         -> "File error"
        DownloadManager.ERROR_CANNOT_RESUME      -> "Cannot resume — try again"
        DownloadManager.ERROR_UNKNOWN            -> "Unknown error"
        in 400..599                              -> "HTTP error $code"
        else                                     -> "Error code $code"
    }

    internal fun installApk(file: File) {
        // The authority must match a FileProvider whose paths cover the external Downloads files
        // directory. Otherwise getUriForFile throws, and the caller reports this as "Install
        // failed".
        val contentUri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI. NEW_TASK starts it in its
            // own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /**
     * Removes the request only when an id is stored, then resets the id. The busy flag and error
     * are always cleared, while progress is left unchanged.
     */
    internal fun cancelDownload() {
        if (activeDownloadId != -1L) {
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                .remove(activeDownloadId)
            activeDownloadId = -1L
        }
        isDownloadingUpdate = false
        downloadError       = null
    }

    private fun checkForAnnouncement() {
        lifecycleScope.launch {
            val announcement = AdminRepository.getInstance().fetchAnnouncement() ?: return@launch
            // Defaults to 0, so on first launch any announcement with a positive sentAt is shown.
            val lastSeen = getPreferences(Context.MODE_PRIVATE)
                .getLong("last_seen_announcement", 0L)
            // Only strictly newer announcements are shown. One whose sentAt equals the stored
            // value stays hidden.
            if (announcement.sentAt > lastSeen) pendingAnnouncement = announcement
        }
    }

    internal fun dismissAnnouncement(sentAt: Long) {
        // Later checks show only announcements sent after this sentAt. apply() writes the value
        // asynchronously.
        getPreferences(Context.MODE_PRIVATE).edit().putLong("last_seen_announcement", sentAt).apply()
        pendingAnnouncement = null
    }
}
