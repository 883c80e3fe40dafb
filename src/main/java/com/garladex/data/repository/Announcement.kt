/*
 * Plain value holding an announcement's title, message and send time.
 */
package com.garladex.data.repository

data class Announcement(
    val title: String,
    val message: String,
    val sentAt: Long,
)
