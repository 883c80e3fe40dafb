/*
 * Tests the shell around the screens: the update dialog and its download, the one-time
 * announcement, and leaving the lobby when the app goes to the background. An empty compose rule
 * is used with ActivityScenario, so one test can launch MainActivity several times and move it
 * through lifecycle states. Robolectric shadows stand in for DownloadManager and the main looper.
 * The looper is advanced by hand, so polling and cleanup run on the test's schedule.
 */
package com.garladex

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Announcement, update and leaving the app from a lobby: the shell around the screens. */
@RunWith(AndroidJUnit4::class)
class ShellTest {
    @get:Rule val compose = createEmptyComposeRule()

    init { TestDb.reset() }

    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()

    /** Launches MainActivity, runs [block] with it, then closes it. */
    private fun launch(block: (ActivityScenario<MainActivity>, MainActivity) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            // Captures the activity instance so the block can read its download state and shadows;
            // use() closes the scenario, and the next launch starts a new activity.
            scenario.onActivity { activity = it }
            compose.waitForIdle()
            block(scenario, activity)
        }

    /** Gives the running download the [status] and lets the 300 ms poll see it. */
    private fun finishDownload(activity: MainActivity, status: Int) {
        val dm = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Sets the status of the request whose id the activity holds as activeDownloadId.
        shadowOf(dm.getRequest(activity.activeDownloadId)).status = status
        // Advances the main looper by 400 ms, past the 300 ms poll interval, so the activity sees
        // the new status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForIdle()
    }

    @Test fun updateDownloadsAndInstalls() {
        val url = "https://example.com/GarlaDex.apk"
        runBlocking {
            // The installed version is 14, so versionCode 15 is expected to raise the update
            // dialog.
            TestDb.db.document("admin/update").set(
                mapOf("versionCode" to 15, "versionName" to "2.3", "releaseNotes" to "New packs", "downloadUrl" to url),
            ).await()
        }
        launch { _, activity ->
            val dm = shadowOf(activity.getSystemService(DownloadManager::class.java))
            compose.waitFor("New packs")
            compose.onNodeWithText("Install Update").performClick()
            // The enqueued request must download the stored downloadUrl.
            assertEquals(url, shadowOf(dm.getRequest(activity.activeDownloadId)).uri.toString())

            finishDownload(activity, DownloadManager.STATUS_FAILED)
            // The expected message is the activity's own text for failure reason 0.
            compose.waitFor(activity.downloadFailReason(0))
            // Retry enqueues a new request, and finishDownload then reads the new
            // activeDownloadId.
            compose.onNodeWithText("Retry").performClick()
            finishDownload(activity, DownloadManager.STATUS_SUCCESSFUL)
            // A successful download must start the installer: a VIEW intent for an APK, opened
            // through a content URI under the app's provider authority.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            assertEquals("content", intent.data!!.scheme)
            assertEquals("com.garladex.provider", intent.data!!.authority)
            gone("2.3")
        }
        // Later cancels a running download and closes the dialog.
        launch { _, activity ->
            val dm = shadowOf(activity.getSystemService(DownloadManager::class.java))
            // The update document is unchanged, so a fresh launch shows the dialog again.
            compose.onNodeWithText("Install Update").performClick()
            val count = dm.requestCount
            compose.onNodeWithText("Later").performClick()
            // Later removes exactly one request, the running download.
            assertEquals(count - 1, dm.requestCount)
            gone("2.3")
        }
        // The installed version itself (14) is no update.
        runBlocking { TestDb.db.document("admin/update").update("versionCode", 14).await() }
        launch { _, _ -> gone("2.3") }
    }

    @Test fun announcementShowsOnce() {
        runBlocking {
            TestDb.db.document("admin/announcement").set(
                mapOf("title" to "News", "message" to "Game night at 8", "sentAt" to System.currentTimeMillis()),
            ).await()
        }
        launch { _, _ ->
            compose.waitFor("Game night at 8")
            compose.onNodeWithText("OK").performClick()
            gone("Game night at 8")
        }
        // The second launch is a new activity, so the dismissal must be remembered beyond the
        // first one.
        launch { _, _ ->
            compose.onNodeWithText("Create Game").assertExists()
            gone("Game night at 8")
        }
    }

    @Test fun leavingTheAppLeavesTheLobby() = launch { scenario, _ ->
        compose.onNodeWithText("Create Game").performClick()
        compose.onNodeWithText("Your name").performTextInput("Ann")
        compose.onNodeWithText("Create").performClick()
        compose.waitFor("Room code")
        val game = runBlocking { TestDb.db.collection("games").get().await().documents.single() }
        val players = game.reference.collection("players")
        assertEquals(1, runBlocking { players.get().await() }.size())

        // CREATED means the activity is stopped, as when the app leaves the screen; idling the
        // looper lets the leave work run.
        scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idle()
        // The host's player document must be gone once the app is in the background.
        assertEquals(0, runBlocking { players.get().await() }.size())
    }
}
