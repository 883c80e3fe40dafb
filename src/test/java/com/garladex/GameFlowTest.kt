/*
 * Plays whole rounds with the host, Ann, driven through the Compose UI while Bob and Cid act
 * through GameRepository, then checks the Firestore documents the app writes. JUnit builds a new
 * instance for each test, so the init block resets the in-memory database before the rule launches
 * MainActivity. It also seeds one pack whose crew word is "cat" and imposter word is "dog". Each
 * test must assign code before calling game() or scores(), and ids before the first vote. The
 * helpers read fresh snapshots on every call, so each assertion sees the latest server state.
 */
package com.garladex

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.garladex.data.repository.GameRepository
import com.garladex.ui.screens.results.ResultsViewModel
import com.garladex.ui.screens.results.ResultsViewModelFactory
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * From words to results: the host plays two rounds on the screens, Bob and Cid through
 * GameRepository.
 */
@RunWith(AndroidJUnit4::class)
class GameFlowTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val repo = GameRepository.getInstance()
    private lateinit var code: String
    /**
     * Filled from the players collection only after the game starts, so every player's document
     * exists by then.
     */
    private lateinit var ids: Map<String, String> // name -> player id

    init {
        TestDb.reset()
        TestDb.addPack("Animals", "cat" to "dog")
    }

    private fun game() = runBlocking { TestDb.db.document("games/$code").get().await() }
    private fun scores() = runBlocking {
        // Keyed by player name; the value is null for a player with no score field, and a player
        // without a name makes the !! throw.
        TestDb.db.collection("games/$code/players").get().await().documents.associate { it.getString("name")!! to it.getLong("score") }
    }

    /** Word screen (reveal, Ready, all ready -> discussion) and discussion (countdown, Start Voting). */
    private fun revealAndDiscuss() {
        // Looks up the imposter before revealing, because Ann's expected word depends on it: "dog"
        // if she is the imposter, otherwise "cat".
        compose.waitFor("Tap to reveal your word")
        val imposter = game().getString("imposterId")
        compose.onNodeWithText("Tap to reveal your word").performClick()
        compose.waitFor(if (imposter == ids["Ann"]) "dog" else "cat")
        compose.onNodeWithText("Ready").performClick()
        compose.waitForIdle()
        // Only Ann is ready so far, so the round must still be in WORD_REVEAL.
        assertEquals("WORD_REVEAL", game().getString("status"))
        // Readying Bob and Cid makes all three ready, which the UI is expected to turn into the
        // discussion phase.
        for (name in listOf("Bob", "Cid")) runBlocking { repo.setPlayerReady(code, ids.getValue(name)).getOrThrow() }
        compose.waitFor("Start Voting")
        assertEquals("DISCUSSION", game().getString("status"))
        assertNotNull(game().getTimestamp("timerStartedAt"))
        // Either reading is accepted, because a second may tick between the phase change and this
        // check.
        compose.waitUntil(5_000) { listOf("1:00", "0:59").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText("Start Voting").performClick()
        compose.waitFor("Submit Vote")
        assertEquals("VOTING", game().getString("status"))
    }

    /**
     * getOrThrow turns a failed Result into a test failure at the vote that caused it.
     */
    private fun vote(voter: String, target: String) = runBlocking { repo.submitVote(code, ids.getValue(voter), ids.getValue(target)).getOrThrow() }

    private fun hostVotes(target: String) {
        compose.onNodeWithText(target).performClick()
        compose.onNodeWithText("Submit Vote").performClick()
        compose.waitForIdle()
    }

    @Test fun playsTwoRoundsCaughtThenEscaped() {
        compose.onNodeWithText("Create Game").performClick()
        compose.onNodeWithText("Your name").performTextInput("Ann")
        compose.onNodeWithText("Create").performClick()
        compose.waitFor("Room code")
        // The reset leaves no other games, so single() picks the one just created and fails if
        // there are none or several.
        code = runBlocking { TestDb.db.collection("games").get().await().documents.single().id }
        for (name in listOf("Bob", "Cid")) runBlocking { repo.joinGame(code, name).getOrThrow() }
        compose.waitFor("Start Game")
        compose.onNodeWithText("Start Game").performScrollTo().performClick()
        ids = runBlocking { TestDb.db.collection("games/$code/players").get().await().documents.associate { it.getString("name")!! to it.id } }
        // The reverse of ids, mapping player id to name, used to name the imposter.
        val names = ids.entries.associate { (k, v) -> v to k }

        // Round 1: the crew vote for the imposter, the host first -> caught.
        revealAndDiscuss()
        var imposter = names.getValue(game().getString("imposterId")!!)
        var crew = ids.keys - imposter
        // The host never votes for herself. If Ann is the imposter she votes for Bob; otherwise
        // she votes for the imposter.
        hostVotes(if (imposter == "Ann") "Bob" else imposter)
        // One vote out of three must not end the voting.
        assertEquals("VOTING", game().getString("status"))
        // The imposter votes for the first other crew member, and each crew member votes for the
        // imposter, so the imposter gets two votes in every case. Example: with Cid as imposter,
        // Ann and Bob both vote Cid, and Cid votes for a crew member.
        for (voter in listOf("Bob", "Cid")) vote(voter, if (voter == imposter) crew.first { it != voter } else imposter)
        compose.waitFor("Imposter Caught!")
        assertEquals("RESULTS", game().getString("status"))
        compose.onNodeWithText("The imposter was $imposter").assertExists()
        compose.onNodeWithText("Crew word: cat").assertExists()
        compose.onNodeWithText("Imposter word: dog").assertExists()
        compose.onNodeWithText("2").assertExists() // the imposter's tally; no score reaches 2
        // Later snapshots of game and players must not score again.
        runBlocking { repo.setPlayerReady(code, ids.getValue("Bob")).getOrThrow() }
        runBlocking { TestDb.db.document("games/$code").update("totalRounds", 4).await() }
        compose.waitForIdle()
        // A catch gives each crew member 1 and the imposter 0, and the later snapshots must not
        // add to it.
        assertEquals(crew.associateWith { 1L } + (imposter to 0L), scores())
        assertEquals(1L, TestDb.counter("totalRoundsPlayed"))
        assertEquals(1L, TestDb.counter("impostersCaught"))
        assertEquals(0L, TestDb.counter("impostorsEscaped"))

        // Round 2: Bob and Cid vote first, the host last; the votes go to a crew member -> escaped.
        compose.onNodeWithText("Next Round").performClick()
        revealAndDiscuss()
        // Next Round is expected to raise currentRound from 1 to 2.
        assertEquals(2L, game().getLong("currentRound"))
        val before = scores()
        imposter = names.getValue(game().getString("imposterId")!!)
        crew = ids.keys - imposter
        // suspect is always a crew member other than Ann, and other is the remaining crew member,
        // who may be Ann.
        val suspect = crew.first { it != "Ann" }
        val other = crew.first { it != suspect }
        // Exactly two repository votes are cast before the host's. Example: with Bob as imposter,
        // the crew is {Ann, Cid}, so suspect is Cid and other is Ann; Cid votes Bob, Bob votes
        // Cid, and Ann votes Cid on screen, leaving Cid with 2 votes and Bob with 1.
        vote(suspect, imposter)
        if (imposter != "Ann") vote(imposter, suspect)
        if (other != "Ann") vote(other, suspect)
        // Ann has not voted yet, so voting must still be open.
        assertEquals("VOTING", game().getString("status"))
        hostVotes(suspect)
        compose.waitFor("Imposter Escaped!")
        compose.onNodeWithText("The imposter was $imposter").assertExists()
        // An escape raises only the imposter's score, by 2; every other score stays as it was.
        assertEquals(before + (imposter to before.getValue(imposter)!! + 2), scores())
        assertEquals(2L, TestDb.counter("totalRoundsPlayed"))
        assertEquals(1L, TestDb.counter("impostersCaught"))
        assertEquals(1L, TestDb.counter("impostorsEscaped"))

        compose.onNodeWithText("End Game").performClick()
        compose.waitFor("Create Game")
    }

    /** Two imposters escape: both score as imposters, and the crew word is the crew's. */
    @Test fun everyImposterScoresAsImposter() {
        // createGame returns the room code and the host's player id, so this test needs no UI to
        // set the game up.
        val (room, ann) = runBlocking { repo.createGame("Ann").getOrThrow() }
        code = room
        runBlocking {
            for (name in listOf("Bob", "Cid")) repo.joinGame(code, name).getOrThrow()
            // Setting numImposters to 2 before startGame gives two imposters among three players.
            TestDb.db.document("games/$code").update("numImposters", 2).await()
            repo.startGame(code).getOrThrow()
        }
        ids = runBlocking { TestDb.db.collection("games/$code/players").get().await().documents.associate { it.getString("name")!! to it.id } }
        @Suppress("UNCHECKED_CAST") val imposters = (game().get("imposterIds") as List<String>).toSet()
        // single() also checks that exactly one of the three players is crew.
        val crew = ids.values.single { it !in imposters }
        // All three votes, including the crew member's own, go to the crew member, so the
        // imposters escape.
        runBlocking { for (voter in ids.values) repo.submitVote(code, voter, crew).getOrThrow() }
        // No screen is driving the vote, so the test calls the advance to results itself.
        runBlocking { repo.checkAndAdvanceToResults(code).getOrThrow() }

        // Creates the results ViewModel for this room as seen by Ann. The assertions then expect
        // the crew word and the imposter scores to be in place once the UI has settled.
        val results = ViewModelProvider(compose.activity, ResultsViewModelFactory(code, ann))[ResultsViewModel::class.java]
        compose.waitForIdle()
        assertEquals("cat", results.uiState.value.normalWord)
        // Each imposter gets the escape score of 2 and the crew member gets 0.
        assertEquals(ids.mapValues { (_, id) -> if (id in imposters) 2L else 0L }, scores())
    }
}
