/*
 * Checks the menu's create and join dialogs, their validation errors and the admin PIN dialog,
 * reading Firestore to confirm what each action stores. The init block resets the database for
 * each test before MainActivity starts. Games that are not the host's are made with
 * GameRepository, so the join dialog is tried against real room documents.
 */
package com.garladex

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Create and join a game from the menu, their errors, and the admin PIN. */
@RunWith(AndroidJUnit4::class)
class MenuTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    init { TestDb.reset() }

    /**
     * Clearing first means a field that already holds text is replaced rather than appended to
     * when a dialog is reused.
     */
    private fun type(label: String, value: String) =
        compose.onNodeWithText(label).apply { performTextClearance(); performTextInput(value) }

    /** Shows [error] and closes it with OK. */
    private fun expectError(error: String) {
        // Every error here is a dialog dismissed with OK, and waitForIdle lets it close before the
        // next step.
        compose.waitFor(error)
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
    }

    @Test fun createGame() {
        compose.onNodeWithText("Create Game").performClick()
        // Tapping Create with an empty name must show an error and create no game.
        compose.onNodeWithText("Create").performClick()
        expectError("Please enter your name")

        type("Your name", "Ann")
        compose.onNodeWithText("Create").performClick()
        compose.waitFor("Room code")
        compose.onNodeWithText("Ann (You)").assertExists()
        compose.onNodeWithText("HOST").assertExists()

        val game = runBlocking { TestDb.db.collection("games").get().await().documents.single() }
        assertEquals("LOBBY", game.getString("status"))
        compose.onNodeWithText(game.id).assertExists()
        val host = runBlocking { game.reference.collection("players").get().await().documents.single() }
        // The game's hostId must be the id of its only player document, Ann's.
        assertEquals(game.getString("hostId"), host.id)
        assertEquals("Ann", host.getString("name"))
    }

    @Test fun joinGameAndItsErrors() {
        val repo = GameRepository.getInstance()
        val code = runBlocking { repo.createGame("Bob").getOrThrow().first }
        val running = runBlocking { repo.createGame("Cat").getOrThrow().first }
        // Moving this game out of LOBBY makes it count as already in progress.
        runBlocking { TestDb.db.document("games/$running").update("status", "WORD_REVEAL").await() }

        // Opens the Join dialog afresh and fills both fields each time.
        fun join(room: String, name: String) {
            compose.onNodeWithText("Join Game").performClick()
            type("Room code", room)
            type("Your name", name)
            compose.onNodeWithText("Join").performClick()
        }
        join("", "Ann")
        expectError("Please enter a room code")
        compose.onNodeWithText("Cancel").performClick()
        join(code, "")
        expectError("Please enter your name")
        compose.onNodeWithText("Cancel").performClick()
        join("ZZZZZZ", "Ann")
        expectError("Room not found")
        // "bob" differs from "Bob" only in case, and the test expects it to be refused as already
        // taken.
        join(code, "bob")
        expectError("Name \"bob\" is already taken")
        join(running, "Ann")
        expectError("Game already in progress")

        // A lowercase room code is expected to find the room, which the lobby then shows in its
        // stored form.
        join(code.lowercase(), "Ann")
        compose.waitFor("Room code")
        compose.onNodeWithText(code).assertExists()
        compose.onNodeWithText("Ann (You)").assertExists()
        compose.waitFor("Bob")
        compose.onNodeWithText("HOST").assertExists()
        // Ann is not the host: the lobby's last item holds no settings for her.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        compose.onNodeWithText("GAME SETTINGS").assertDoesNotExist()
        val names = runBlocking { TestDb.db.collection("games/$code/players").get().await().documents.map { it.getString("name") } }
        assertEquals(setOf("Bob", "Ann"), names.toSet())
    }

    @Test fun adminPin() {
        // The admin PIN dialog opens on a long press of the title.
        compose.onNodeWithText("GARLADEX").performTouchInput { longClick() }
        type("Admin PIN", "0000")
        compose.onNodeWithText("Unlock").performClick()
        compose.waitFor("Incorrect PIN")

        // TestDb.PIN is the pin that reset stores in admin/config, so it unlocks the admin screen.
        type("Admin PIN", TestDb.PIN)
        compose.onNodeWithText("Unlock").performClick()
        compose.waitFor("ADMIN")
    }
}
