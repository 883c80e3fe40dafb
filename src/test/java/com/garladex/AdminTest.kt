/*
 * Robolectric UI tests that open the admin screen through the long-press PIN flow. They check that
 * its word-pack, stats, announcement and game-control actions show the right messages and write
 * the expected Firestore documents. Each test resets TestDb, drives MainActivity through the
 * compose rule, and reads documents back with blocking awaits. Most steps wait for a result
 * message and close it with OK before checking the stored data.
 */
package com.garladex

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garladex.data.repository.GameRepository
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The admin screen, reached through the hidden PIN dialog. Only the height is
 * set: a width qualifier above 320dp freezes dialogs holding text fields (Robolectric issue 8460).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h891dp-mdpi")
class AdminTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit builds a new instance for each test method, so this init resets TestDb before every
     * test.
     */
    init { TestDb.reset() }

    /**
     * Blocks the test thread until the read finishes, so the assertions see what the app wrote.
     */
    private fun doc(path: String): DocumentSnapshot = runBlocking { TestDb.db.document(path).get().await() }
    private fun click(text: String) = compose.onNodeWithText(text).performClick().also { compose.waitForIdle() }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    /**
     * Expects the given message on screen and closes its dialog with OK, so the next step starts
     * with no dialog open.
     */
    private fun done(message: String) { compose.waitFor(message); click("OK") }

    private fun openAdmin() {
        // Long-pressing the header text is the only way in, so every test goes through the PIN
        // dialog first.
        compose.onNodeWithText("GARLADEX").performTouchInput { longClick() }
        type("Admin PIN", TestDb.PIN)
        click("Unlock")
        compose.waitFor("STATS")
    }

    @Test fun wordPacks() {
        openAdmin()
        click("Add Pack")
        done("Pack name cannot be empty")
        type("Pack name", "Fruits")
        click("Add Pack")
        done("Pack added")
        // single() also checks that exactly one pack exists, which means the empty-name attempt
        // wrote nothing.
        val id = runBlocking { TestDb.db.collection("wordpacks").get().await() }.documents.single().id
        compose.onNode(isToggleable()).performClick()
        // The toggle is saved in the background, so the test polls the document for up to 5
        // seconds until isActive is false.
        compose.waitUntil(5_000) { doc("wordpacks/$id").getBoolean("isActive") == false }

        compose.onNodeWithContentDescription("Expand").performClick()
        click("+ Add Pair")
        click("Add")
        done("Both words must be filled in")
        click("+ Add Pair")
        type("Normal word", "Apple")
        type("Imposter word", "Pear")
        click("Add")
        done("Pair added")
        // Pairs are stored as a list of maps with normal and imposter keys.
        assertEquals(listOf(mapOf("normal" to "Apple", "imposter" to "Pear")), doc("wordpacks/$id").get("pairs"))
        compose.waitFor("Normal: Apple")
        click("\uD83D\uDDD1\uFE0F")
        done("Pair deleted")
        assertEquals(emptyList<Any>(), doc("wordpacks/$id").get("pairs"))

        compose.onNodeWithContentDescription("Delete").performClick()
        compose.waitFor("Delete pack?")
        click("Delete")
        done("Pack deleted")
        assertFalse(doc("wordpacks/$id").exists())
    }

    @Test fun statsShowLive() {
        val counters = listOf("totalGames", "totalPlayers", "totalRoundsPlayed", "totalVotes", "impostersCaught", "impostorsEscaped")
        // With 9 caught and 3 escaped, the screen should show 75%. Raising escaped to 9 should
        // give 50%. Both figures match caught divided by caught plus escaped: 9 of 12 and 9 of 18.
        runBlocking { TestDb.db.document("admin/config").update(counters.zip(listOf(12, 34, 56, 78, 9, 3)).toMap()).await() }
        openAdmin()
        listOf("12", "34", "56", "78", "9", "3", "75%").forEach { compose.waitFor(it) }
        // This write happens after the screen is open, so it checks that the stats follow live
        // changes.
        runBlocking { TestDb.db.document("admin/config").update("impostorsEscaped", 9).await() }
        compose.waitFor("50%")
    }

    @Test fun announcements() {
        openAdmin()
        scrollTo("Send")
        click("Send")
        done("Title and message cannot be empty")
        // Only Push and Both should write to notifications, which the set check below confirms.
        for ((chip, sent) in listOf("In-app" to "In-app notification sent", "Push" to "Push notification sent", "Both" to "In-app + push notification sent")) {
            click(chip)
            type("Title", "News $chip")
            type("Message", "Hello $chip")
            click("Send")
            done(sent)
        }
        // Each in-app send overwrites admin/announcement, so it holds the last one, which came
        // from Both.
        val note = doc("admin/announcement")
        assertEquals("News Both" to "Hello Both", note.getString("title") to note.getString("message"))
        assertTrue(note.getLong("sentAt")!! > 0)
        val pushes = runBlocking { TestDb.db.collection("notifications").get().await() }.documents.map { it.getString("title") }
        assertEquals(setOf("News Push", "News Both"), pushes.toSet())
    }

    @Test fun gameControl() {
        val games = GameRepository.getInstance()
        // createGame yields the room code and the host's id. joinGame's second value is the id of
        // the player who joined.
        val (code, ann) = runBlocking { games.createGame("Ann").getOrThrow() }
        val bob = runBlocking { games.joinGame(code, "Bob").getOrThrow().second }
        val cy = runBlocking { games.joinGame(code, "Cy").getOrThrow().second }
        // The only pair is cat and dog, so once everyone is made an imposter, every player's word
        // must be dog.
        TestDb.addPack("Animals", "cat" to "dog")
        runBlocking { games.startGame(code).getOrThrow() }

        openAdmin()
        scrollTo("Room code")
        type("Room code", code)
        click("Connect")
        scrollTo("Disconnect")
        compose.waitFor("Status: WORD_REVEAL")
        compose.waitFor("Round 1/3")
        click("Force Bob")
        done("Bob will be the imposter next round")
        // A second Force Bob on the same player clears the choice. The field is kept and set to an
        // empty string, not removed.
        assertEquals(bob, doc("games/$code").getString("forcedImposterId"))
        click("Force Bob")
        done("Forced imposter cleared")
        assertEquals("", doc("games/$code").getString("forcedImposterId"))

        click("Make everyone imposter")
        done("Everyone is now an imposter!")
        val players = runBlocking { TestDb.db.collection("games/$code/players").get().await() }.documents
        assertEquals(listOf("dog", "dog", "dog"), players.map { it.getString("word") })
        // imposterIds must then hold all three ids, the host's included.
        assertEquals(setOf(ann, bob, cy), (doc("games/$code").get("imposterIds") as List<*>).toSet())

        click("Disconnect")
        // After Disconnect, the per-player Force control for Ann is gone from the screen.
        assertEquals(0, compose.onAllNodesWithText("Force Ann").fetchSemanticsNodes().size)
    }
}
