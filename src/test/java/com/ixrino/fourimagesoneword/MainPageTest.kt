/*
 * Checks the home screen: the saved level and its four pictures, and the save button's label and
 * target depending on whether a user is signed in. It also covers the jump to the final screen at
 * level 100 and the network and back-press guards. Every button is tapped and judged by the screen
 * it starts or the toast it shows.
 */
package com.ixrino.fourimagesoneword

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    private val pictures = listOf(R.id.picture1, R.id.picture2, R.id.picture3, R.id.picture4)

    @Test
    fun homeShowsTheSavedLevelItsPicturesAndTheSignedOutButton() {
        userInfo().edit().putInt("Level", 7).apply()
        val page = start(MainPage::class.java)
        assertEquals("7", page.findViewById<Button>(R.id.lvl0).text.toString())
        pictures.forEach { assertNotNull(page.findViewById<ImageView>(it).drawable) }
        assertEquals("Register / Login", page.findViewById<Button>(R.id.save).text)
        // Level 7 opens nothing by itself, and only Level 100 sends home onward.
        assertNull(lastStarted())
    }

    @Test
    fun signedInHomeOffersAccountSettings() {
        signedInUser()
        assertEquals("Account Settings", start(MainPage::class.java).findViewById<Button>(R.id.save).text)
    }

    @Test
    fun finishedGameOpensTheFinalScreen() {
        userInfo().edit().putInt("Level", 100).apply()
        start(MainPage::class.java)
        assertStarted(FinalScreen::class.java)
    }

    @Test
    fun playButtonAndPicturesOpenTheGame() {
        val page = start(MainPage::class.java)
        // The play button and each of the four pictures start the game.
        for (id in listOf(R.id.play) + pictures) {
            click(page, id)
            assertStarted(MainActivity::class.java)
        }
    }

    @Test
    fun saveButtonAndLeaderboardNavigate() {
        val page = start(MainPage::class.java)
        click(page, R.id.save)
        assertStarted(Login::class.java)
        click(page, R.id.leaderboard)
        assertStarted(UsersList::class.java)

        signedInUser()
        val signedIn = start(MainPage::class.java)
        click(signedIn, R.id.save)
        // Once signed in, the same button opens account settings with the Activity extra set to
        // "MainPage".
        assertEquals("MainPage", assertStarted(AccountSettings::class.java).getStringExtra("Activity"))
    }

    @Test
    fun withoutNetworkNothingOpens() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Clearing both the mobile and wifi network info leaves no connection, so save and
        // leaderboard show a toast and open nothing.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        val page = start(MainPage::class.java)
        for (id in listOf(R.id.save, R.id.leaderboard)) {
            click(page, id)
            assertEquals("Internet is not available", toast())
            assertNull(lastStarted())
        }
    }

    @Test
    fun backTwiceClosesTheApp() {
        val page = start(MainPage::class.java)
        page.onBackPressed()
        assertEquals("Click back button again!", toast())
        assertTrue(!page.isFinishing)
        // The second press finishes the screen and exits the process with status 0.
        assertEquals(0, exitStatusOf { page.onBackPressed() })
        assertTrue(page.isFinishing)
    }
}
