/*
 * Plays rounds of the picture-word game screen, MainActivity, starting each round from the Level
 * saved in the user-info preferences. Letter boxes are found by id prefix: twelve "lett" boxes
 * below hold the choices, and the visible "tople" boxes above hold the answer, one box per letter.
 * The tests spell words, buy letters with coins, earn coins from the video popup and check what
 * survives leaving the screen. Results are read from the coins and level text, the preferences,
 * and a separate "Settings" file that counts wins. Timed steps are reached by idling for set
 * milliseconds.
 */
package com.ixrino.fourimagesoneword

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.SoundPool
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.CommonFunctions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * Saves the level before starting, because the screen picks its word from the stored Level. In
     * these tests level 1 is "ball", 3 is "tape" and 5 is "heart".
     */
    private fun game(level: Int = 1): MainActivity {
        userInfo().edit().putInt("Level", level).apply()
        return start(MainActivity::class.java)
    }

    /**
     * Gathers, as Buttons, the views for the given id prefix from the window, up to count of them,
     * in the order the shared routine adds them.
     */
    private fun MainActivity.boxes(prefix: String, count: Int) =
        ArrayList<Any>().also { CommonFunctions().addComponentsToArray(window.decorView, this, 1, count, it, prefix) }.map { it as Button }

    /**
     * Answer boxes beyond the word's length are hidden, so the visible ones give exactly one box
     * per letter.
     */
    private fun MainActivity.top() = boxes("tople", 11).filter { it.visibility == View.VISIBLE }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * For each letter, taps the first lower box still showing it. A tapped box empties, so
     * repeated letters, such as the two l's in "ball", use different boxes.
     */
    private fun MainActivity.spell(word: String) =
        word.forEach { letter -> boxes("lett", 12).first { it.text == letter.toString() }.performClick() }

    private fun settings() = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    /**
     * The coins popup is the most recent dialog shown.
     */
    private fun coinsDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun roundShowsTheWordsPicturesLettersCoinsAndLevel() {
        val game = game(5)
        listOf(R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4).forEach { assertNotNull(game.findViewById<ImageView>(it).drawable) }
        val letters = game.boxes("lett", 12).map { it.text.toString() }.toMutableList()
        "heart".forEach { assertTrue(letters.remove(it.toString())) }
        assertTrue(letters.all { it.length == 1 && it[0] in 'a'..'z' })
        assertEquals(5, game.top().size)
        assertTrue(game.top().all { it.text.isEmpty() })
        // 200 coins is the starting balance when none are saved.
        assertEquals("200", game.text(R.id.coins))
        assertEquals("5", game.text(R.id.lvl))
    }

    @Test
    fun theRightWordWinsAndContinueOpensTheNextWord() {
        val game = game()
        game.spell("ball")
        assertEquals("ball", game.top().joinToString("") { it.text })
        // After 1000 ms the win has paid 4 coins (200 to 204) and shown the progress bar. By 2100
        // ms Level 2 is saved and shown.
        idle(1000)
        assertEquals("204", game.text(R.id.coins))
        assertEquals(View.VISIBLE, game.findViewById<ProgressBar>(R.id.level_progressbar).visibility)
        idle(1100)
        assertEquals("2", game.text(R.id.lvl))
        assertEquals(2, userInfo().getInt("Level", 1))
        // Continue finishes this screen and starts a new one, which reads Level 2, gets a
        // six-letter word and keeps the 204 coins.
        click(game, R.id.continue_btn)
        assertTrue(game.isFinishing)
        val next = follow(MainActivity::class.java)
        assertEquals(6, next.top().size)
        assertEquals("204", next.text(R.id.coins))
    }

    @Test
    fun aTopBoxSendsItsLetterBackDown() {
        val game = game()
        val letter = game.boxes("lett", 12)[0].text.toString()
        game.boxes("lett", 12)[0].performClick()
        assertEquals(letter, game.top()[0].text.toString())
        assertEquals("", game.boxes("lett", 12)[0].text.toString())
        game.top()[0].performClick()
        assertEquals("", game.top()[0].text.toString())
        assertEquals(letter, game.boxes("lett", 12)[0].text.toString())
    }

    @Test
    fun aWrongFullWordFlashesRedAndPlaysTheWrongSound() {
        val game = game()
        val down = game.boxes("lett", 12)
        (listOf(down.first { it.text != "b" }) + down.filter { it.text != "b" }.drop(1).take(3)).forEach { it.performClick() }
        assertTrue(game.top().all { it.currentTextColor == Color.RED })
        // The sound pool is read through reflection on the private soundPool field to check that
        // the wrong-word sound played.
        val sounds = MainActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(game) as SoundPool
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.wrong_word))
        // After 800 ms the letters return to the normal light grey, and the level stays at 1.
        idle(800)
        assertTrue(game.top().all { it.currentTextColor == Color.parseColor("#FFE7E7E7") })
        assertEquals("1", game.text(R.id.lvl))
    }

    @Test
    fun buyingALetterPutsTheRightOneInALockedBox() {
        val game = game(5)
        // A bought letter costs 30 coins (200 to 170). It shows in cyan at its correct position in
        // "heart" and is disabled, so it cannot be sent back down.
        click(game, R.id.coin_btn)
        val bought = game.top().withIndex().single { it.value.currentTextColor == Color.CYAN }
        assertEquals("heart"[bought.index].toString(), bought.value.text.toString())
        assertFalse(bought.value.isEnabled)
        assertEquals("170", game.text(R.id.coins))

        // Only box 0 is open, and it holds a letter the player typed: that letter goes back down.
        userInfo().edit().putString("AddedLetters", "1a1*c*:1l2*c*:1l3*c*:").apply()
        val ball = game(1)
        // Any letter other than "b" is typed into box 0, so the purchase must displace it.
        val typed = ball.boxes("lett", 12).first { it.text.isNotEmpty() && it.text != "b" }.text.toString()
        val down = { ball.boxes("lett", 12).count { it.text == typed } }
        val before = down()
        ball.boxes("lett", 12).first { it.text == typed }.performClick()
        idle(800)
        // Buying puts the correct "b" in box 0 and sends the displaced letter back down, so the
        // count of that letter below returns to its earlier value.
        click(ball, R.id.coin_btn)
        assertEquals("b", ball.top()[0].text.toString())
        assertEquals(before, down())
    }

    @Test
    fun withTooFewCoinsProgressIsSavedAndTheCoinsPopupOpens() {
        userInfo().edit().putInt("Coins", 20).apply()
        val game = game()
        // With 20 coins, below the 30 a letter costs, nothing is bought, the 20 coins are kept,
        // and the coins popup opens with its video button.
        click(game, R.id.coin_btn)
        assertTrue(game.top().none { it.text.isNotEmpty() })
        assertEquals(20, userInfo().getInt("Coins", 200))
        assertTrue(coinsDialog().isShowing)
        assertNotNull(coinsDialog().findViewById<Button>(R.id.watchvideo))
    }

    @Test
    fun watchingAVideoPaysThirtyCoinsThenCoolsDown() {
        val game = game()
        // Tapping the coins count opens the popup directly.
        click(game, R.id.coins)
        val dialog = coinsDialog()
        val watch = dialog.findViewById<Button>(R.id.watchvideo)!!
        watch.performClick()
        // A watched video adds 30 coins and starts a 30-second cooldown shown as mm:ss with the
        // button disabled. Tapping during the cooldown pays nothing.
        idle()
        assertEquals("230", game.text(R.id.coins))
        assertEquals("00:30", watch.text.toString())
        assertFalse(watch.isEnabled)
        watch.performClick()
        idle(1000)
        assertEquals("230", game.text(R.id.coins))
        assertEquals("00:29", watch.text.toString())
        // Once the cooldown ends, the button is enabled again with its original label.
        idle(30_000)
        assertTrue(watch.isEnabled)
        assertEquals(" Watch a Video", watch.text.toString())
        dialog.findViewById<Button>(R.id.x)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun boughtLettersCoinsAndLevelSurviveLeavingAndComingBack() {
        val game = game(3)
        click(game, R.id.coin_btn)
        // Leaving with back and starting level 3 again restores the bought letter of "tape" in the
        // same box, still cyan and disabled, along with the 170 coins.
        val index = game.top().indexOfFirst { it.currentTextColor == Color.CYAN }
        game.onBackPressed()
        val again = game(3)
        val box = again.top()[index]
        assertEquals("tape"[index].toString(), box.text.toString())
        assertEquals(Color.CYAN, box.currentTextColor)
        assertFalse(box.isEnabled)
        assertEquals("170", again.text(R.id.coins))
        assertEquals("3", again.text(R.id.lvl))
    }

    @Test
    fun tappingAPictureZoomsItAndTappingTheBigOneHidesIt() {
        val game = game()
        val big = game.findViewById<ImageView>(R.id.bigPicture)!!
        click(game, R.id.pic3)
        assertEquals(View.VISIBLE, big.visibility)
        // The big picture shows the same drawable object as the tapped thumbnail, not a copy.
        assertSame(game.findViewById<ImageView>(R.id.pic3).drawable, big.drawable)
        big.performClick()
        assertEquals(View.GONE, big.visibility)
    }

    @Test
    fun shareAsksForStorageThenSendsTheScreenshot() {
        val game = game()
        click(game, R.id.share)
        val request = shadowOf(game).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in request.requestedPermissions)
        // A denial gives a toast. A grant starts a send intent carrying the share message, this
        // package's store address and a non-empty screenshot file as the stream.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Cannot access your screenshot", toast())
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val send = lastStarted()!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(app.getString(R.string.shareMessage) + "\n https://play.google.com/store/apps/details?id=" + app.packageName,
            send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).length() > 0)
    }

    @Test
    fun theThirdWinShowsAnInterstitialAndTheFifteenthTheRatingPage() {
        // Both counters start one short of their thresholds. After this win the rating page opens
        // and its counter resets, and pressing continue resets the interstitial counter and shows
        // a dialog.
        settings().edit().putInt("InterstitialCounter", 2).putInt("RatingCounter", 14).apply()
        val game = game()
        game.spell("ball")
        idle(2100)
        assertStarted(RatingPage::class.java)
        assertEquals(0, settings().getInt("RatingCounter", -1))
        click(game, R.id.continue_btn)
        assertEquals(0, settings().getInt("InterstitialCounter", -1))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backSavesAndReturnsHome() {
        val game = game(4)
        // Back keeps the coins spent on a bought letter and the current level, then opens home.
        click(game, R.id.coin_btn)
        game.onBackPressed()
        assertStarted(MainPage::class.java)
        assertTrue(game.isFinishing)
        assertEquals(170, userInfo().getInt("Coins", 0))
        assertEquals(4, userInfo().getInt("Level", 0))
    }

    @Test
    fun theCooldownResumesFromItsSavedEndAsMinutesAndSeconds() {
        // A saved end time 125 seconds ahead resumes as about 02:04 after one second, and the
        // pattern allows a few seconds of drift.
        userInfo().edit().putBoolean("timerRunning", true).putLong("endTime", System.currentTimeMillis() + 125_000).apply()
        val game = game()
        click(game, R.id.coins)
        idle(1000)
        assertTrue(coinsDialog().findViewById<Button>(R.id.watchvideo).text.matches(Regex("02:0[0-4]")))

        // An end time already in the past counts as finished, so the video pays at once.
        userInfo().edit().putBoolean("timerRunning", true).putLong("endTime", System.currentTimeMillis() - 1).apply()
        val later = game()
        click(later, R.id.coins)
        coinsDialog().findViewById<Button>(R.id.watchvideo)!!.performClick()
        assertEquals("230", later.text(R.id.coins))
    }

    @Test
    fun savedLettersLoadOnlyForTheirOwnWordWhateverTheIdLength() {
        // An entry for level 12 fills boxes 1 and 4 of its five-letter word. The same entry must
        // not load into level 2, and a two-digit box index such as 10 must be read in full.
        userInfo().edit().putString("AddedLetters", "12r1*c*:12w4*c*:").apply()
        val arrow = game(12)
        assertEquals(listOf("", "r", "", "", "w"), arrow.top().map { it.text.toString() })
        assertEquals(Color.CYAN, arrow.top()[4].currentTextColor)

        userInfo().edit().putString("AddedLetters", "12r1*c*:").apply()
        assertTrue(game(2).top().all { it.text.isEmpty() })

        userInfo().edit().putString("AddedLetters", "99s10*c*:").apply()
        assertEquals("s", game(99).top()[10].text.toString())
    }
}
