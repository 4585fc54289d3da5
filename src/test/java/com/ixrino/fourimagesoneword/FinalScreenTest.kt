/*
 * Covers the screen shown once the level reaches 100, and the rating prompt. The final screen is
 * reached through MainPage with Level 100, and each of its buttons is checked for the screen or
 * store page it opens. Reset puts Level back to 1 in the preferences, the Users record and the
 * home screen.
 */
package com.ixrino.fourimagesoneword

import android.content.Intent

import com.google.firebase.auth.FirebaseAuth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinalScreenTest {
    /**
     * Store listing for this package; the final screen's rate button and RatingPage both open it.
     */
    private val storePage = "https://play.google.com/store/apps/details?id=com.ixrino.fourimagesoneword"

    @Test
    fun finalScreenRatesOpensSettingsAndLeaderboardAndResets() {
        val uid = signedInUser(level = "100")
        userInfo().edit().putInt("Level", 100).apply()
        start(MainPage::class.java)
        val last = follow(FinalScreen::class.java)
        click(last, R.id.rate)
        assertEquals(storePage, lastStarted()!!.dataString)
        click(last, R.id.accountsettings)
        assertStarted(AccountSettings::class.java)
        click(last, R.id.leaderboard)
        assertStarted(UsersList::class.java)
        click(last, R.id.reset)
        assertEquals(1, userInfo().getInt("Level", 0))
        // Reset stores Level in the record as the number 1, while the account started with the
        // text "100".
        assertEquals(1, dbValue("Users", uid, "Level"))
        assertEquals("1", follow(MainPage::class.java).findViewById<android.widget.Button>(R.id.lvl0).text.toString())
    }

    @Test
    fun backTwiceClosesTheFinalScreen() {
        FirebaseAuth.getInstance().signOut()
        val last = start(FinalScreen::class.java)
        // A first back press only warns, and a second one finishes the screen.
        last.onBackPressed()
        assertEquals("Click back button again!", toast())
        assertFalse(last.isFinishing)
        last.onBackPressed()
        assertTrue(last.isFinishing)
    }

    @Test
    fun ratingPageOpensTheStoreOrIsSkipped() {
        val rating = start(RatingPage::class.java)
        click(rating, R.id.rating_btn)
        val store = lastStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(storePage, store.dataString)
        // The store intent leaves the prompt open, and only skip closes it.
        assertFalse(rating.isFinishing)
        click(rating, R.id.skipText)
        assertTrue(rating.isFinishing)
    }
}
