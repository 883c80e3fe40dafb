/*
 * Exercises the lobby: Ann creates the game through the menu, and other players join through
 * GameRepository.joinGame. The checks cover the live player list, host settings written to the
 * game document, kicking, leaving and the start conditions. The init block resets the in-memory
 * database for each test instance before the rule launches MainActivity. Helpers read Firestore
 * directly, so each test checks both what the screen shows and what is stored.
 */
package com.garladex

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The lobby, with the host on screen and the other players joining through the repository. */
@RunWith(AndroidJUnit4::class)
class LobbyTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    init { TestDb.reset() }

    /** Creates the game through the menu as [name]; returns the room code. */
    private fun host(name: String = "Ann"): String {
        compose.onNodeWithText("Create Game").performClick()
        compose.onNodeWithText("Your name").performTextInput(name)
        compose.onNodeWithText("Create").performClick()
        compose.waitFor("Room code")
        // The reset leaves only this game, so its document id is the room code shown on screen.
        return runBlocking { TestDb.db.collection("games").get().await().documents.single().id }
    }

    private fun join(code: String, name: String): String {
        // joinGame returns a pair whose second element is the new player's id.
        val id = runBlocking { GameRepository.getInstance().joinGame(code, name).getOrThrow().second }
        // Lets the app's listener deliver the new player to the screen before the caller checks
        // it.
        compose.waitForIdle()
        return id
    }

    private fun game(code: String) = runBlocking { TestDb.db.document("games/$code").get().await() }
    private fun players(code: String) =
        runBlocking { TestDb.db.collection("games/$code/players").get().await().documents }

    @Test fun playersListedLiveAndHostSettingsStored() {
        val pack = TestDb.addPack("Animals", "cat" to "dog")
        val code = host()
        compose.onNodeWithText(code).assertIsDisplayed()
        compose.onNodeWithText("Ann (You)").assertIsDisplayed()
        join(code, "Bob")
        compose.waitFor("Bob")

        // The timer options sit in a scrollable row, so the row is scrolled until the "2min"
        // option exists before it is tapped.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("2min"))
        compose.onNodeWithText("2min").performClick()
        compose.waitForIdle()
        // The first "Increase" button is the one expected to change the round count; one tap is
        // expected to store 4.
        compose.onAllNodesWithContentDescription("Increase")[0].performScrollTo().performClick()
        compose.waitForIdle()
        // The only toggleable node on the lobby is the one stored as showImposterHint.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForIdle()
        // The clickable "Random" node opens the pack choice; choosing Animals stores that pack's
        // id.
        compose.onNode(hasText("Random") and hasClickAction()).performScrollTo().performClick()
        compose.onNodeWithText("Animals").performClick()
        compose.waitForIdle()

        val doc = game(code)
        assertEquals(120L, doc.getLong("timerSeconds"))
        assertEquals(4L, doc.getLong("totalRounds"))
        assertEquals(true, doc.getBoolean("showImposterHint"))
        assertEquals(pack, doc.getString("selectedPackId"))

        // Selecting Random again replaces the stored pack id.
        compose.onNode(hasText("Animals") and hasClickAction()).performClick()
        compose.onNodeWithText("Random").performClick()
        compose.waitForIdle()
        assertEquals("", game(code).getString("selectedPackId"))
    }

    @Test fun hostKicksPlayerAfterConfirming() {
        val code = host()
        val bob = join(code, "Bob")
        compose.waitFor("Bob")
        // The kick asks for confirmation first, so the player is removed only after "Kick" in the
        // dialog.
        compose.onNodeWithContentDescription("Kick Bob").performClick()
        compose.onNodeWithText("Kick Bob?").assertIsDisplayed()
        compose.onNodeWithText("Kick").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Bob").fetchSemanticsNodes().isEmpty() }
        // The kicked player's document must be gone, not only hidden from the list.
        assertFalse(players(code).any { it.id == bob })
    }

    @Test fun backConfirmsThenLeavesToMenu() {
        val code = host()
        join(code, "Bob")
        // Back in the lobby opens the "Leave Lobby" dialog instead of leaving at once.
        Espresso.pressBack()
        compose.onNodeWithText("Leave Lobby").assertIsDisplayed()
        compose.onNodeWithText("Leave").performClick()
        compose.waitFor("Join Game")
        // Leaving deletes only the host's player document; Bob's remains in the game.
        assertEquals(listOf("Bob"), players(code).map { it.getString("name") })
    }

    @Test fun startNeedsThreePlayersAndAnActivePack() {
        TestDb.addPack("Off", "a" to "b", active = false)
        val code = host()
        join(code, "Bob")
        // With two players the start button reads "Need 1 more player(s)" and is disabled.
        compose.waitFor("Need 1 more player(s)")
        compose.onNodeWithText("Need 1 more player(s)").performScrollTo().assertIsNotEnabled()
        join(code, "Cy")
        compose.waitFor("Start Game")
        compose.onNodeWithText("Start Game").performScrollTo().assertIsEnabled().performClick()
        // The only pack is inactive, so starting fails with this message and the game stays in the
        // lobby.
        compose.waitFor("No active word packs. Add some in Admin.")
        compose.onNodeWithText("OK").performClick()

        // The active pack is added while the lobby is open, and the next start uses it.
        TestDb.addPack("Food", "apple" to "pear")
        compose.onNodeWithText("Start Game").performScrollTo().performClick()
        compose.waitFor("Tap to reveal your word")
        assertEquals("WORD_REVEAL", game(code).getString("status"))
        val words = players(code).map { it.getString("word") }
        assertEquals(3, words.size)
        // Two crew members get "apple" and one imposter gets "pear"; sorting removes the
        // dependence on document order.
        assertEquals(listOf("apple", "apple", "pear"), words.sortedBy { it })
    }
}
