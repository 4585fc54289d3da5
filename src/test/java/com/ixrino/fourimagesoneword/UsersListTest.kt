/*
 * Robolectric tests of the UsersList leaderboard, fed through the in-memory database. Players are
 * written under Users/<uid> before or after the screen starts, and the tests read the row views
 * that its list adapter builds.
 */
package com.ixrino.fourimagesoneword

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsersListTest {
    /**
     * Each field is written as its own child, so listeners on Users are called once per field.
     */
    private fun player(uid: String, fields: Map<String, Any>) = fields.forEach { (key, value) -> db("Users", uid, key).setValue(value) }

    private fun rows(board: UsersList) = rowsOf(board.findViewById(R.id.players_list)!!)

    private fun stars(row: View) = listOf(R.id.star1, R.id.star2, R.id.star3).map { row.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun listsEveryPlayerHighestLevelFirstMarksYouAndShowsTiers() {
        signedInUser(level = "85")
        // Bob's Level is an Int, while signedInUser stores the String "85"; the list accepts both
        // forms.
        player("u2", mapOf("Username" to "bob", "Level" to 30, "ProfileImage" to "gs://b/bob", "Email" to "bob@example.com"))
        val board = start(UsersList::class.java)
        val rows = rows(board)
        // TopPlayer, at level 200, comes first although no test wrote it.
        assertEquals(listOf("TopPlayer", "annie (You)", "bob"), rows.map { it.findViewById<TextView>(R.id.playersusername).text.toString() })
        assertEquals(listOf("200", "85", "30"), rows.map { it.findViewById<TextView>(R.id.playersLevel).text.toString() })
        // Levels 200 and 85 show all three stars; level 30 shows only the third.
        assertEquals(listOf(listOf(true, true, true), listOf(true, true, true), listOf(false, false, true)), rows.map { stars(it) })

        player("u3", mapOf("Username" to "cy", "Level" to "90", "ProfileImage" to "gs://b/cy", "Email" to "cy@example.com"))
        // After idle(), the screen's listener has picked up the new record, and cy at 90 takes
        // second place, above annie at 85.
        idle()
        assertEquals("cy", rows(board)[1].findViewById<TextView>(R.id.playersusername).text.toString())
    }

    @Test
    fun aPlayerMissingAFieldOrWithABadLevelIsLeftOut() {
        player("u2", mapOf("Username" to "bob", "Level" to 30, "ProfileImage" to "gs://b/bob"))
        // Bob lacks an Email, and cy's Level "ten" is not a number, so the one remaining row is
        // TopPlayer.
        player("u3", mapOf("Username" to "cy", "Level" to "ten", "ProfileImage" to "gs://b/cy", "Email" to "cy@example.com"))
        assertEquals(1, rows(start(UsersList::class.java)).size)
    }

    @Test
    fun theInfoCardTogglesAndBackGoesHome() {
        val board = start(UsersList::class.java)
        val card = board.findViewById<CardView>(R.id.how_cardView)!!
        click(board, R.id.how_icon)
        assertEquals(View.VISIBLE, card.visibility)
        click(board, R.id.how_icon)
        assertEquals(View.GONE, card.visibility)
        board.onBackPressed()
        assertStarted(MainPage::class.java)

        // Once the finished board is destroyed, a new player no longer reaches it.
        val left = launch(UsersList::class.java)
        left.destroy()
        player("u2", mapOf("Username" to "bob", "Level" to 30, "ProfileImage" to "gs://b/bob", "Email" to "bob@example.com"))
        idle()
        assertEquals(1, left.get().listPlayers.size)
    }
}
