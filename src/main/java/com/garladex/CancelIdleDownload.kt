/*
 * Clears the pending update and download state only while no update download is running.
 */
package com.garladex

internal class CancelIdleDownload(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.isDownloadingUpdate) {
            activity.cancelDownload()
            activity.pendingUpdate = null
        }
    }
}
