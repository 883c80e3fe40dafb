/*
 * Cancels any update download and drops the pending update unconditionally.
 */
package com.garladex

internal class CancelDownloadAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.cancelDownload()
        activity.pendingUpdate = null
    }
}
