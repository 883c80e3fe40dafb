/*
 * Holds one release's version code, name, notes and download link.
 */
package com.garladex.data

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val releaseNotes: String,
    val downloadUrl: String,
)
