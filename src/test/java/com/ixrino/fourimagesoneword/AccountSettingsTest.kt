/*
 * Drives the account settings screen under Robolectric, always opened with an "Activity" extra
 * naming the home page as its caller. Each test signs a user in first and then exercises one row:
 * the row headers and shown username, logout resetting local progress, account deletion with its
 * failure and success paths, and the report row with back navigation. Progress lives in the
 * user-info preferences, while the account, its Users record and its photo live in the Firebase
 * test instances, so the assertions read both.
 */
package com.ixrino.fourimagesoneword

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    /**
     * Storage location of the signed-in user's profile photo. The first deletion fails while
     * nothing is stored here, and the same row deletes the account once bytes are uploaded.
     */
    private val image = "gs://storage-bucket.example/Images%2Fann.jpg"

    /**
     * Every test opens settings as if from the home page, so both back paths are expected to
     * return to MainPage.
     */
    private fun settings() = start(AccountSettings::class.java, Intent(app, AccountSettings::class.java).putExtra("Activity", "MainPage"))

    @Test
    fun showsTheUsernameAndTheFiveRows() {
        signedInUser()
        val settings = settings()
        assertEquals("annie", settings.findViewById<TextView>(R.id.usernameTT).text.toString())
        assertEquals(listOf("Profile Settings", "Privacy", "Report for a problem", "Logout", "Delete account"),
            settingsRows(settings).map { it.findViewById<TextView>(R.id.header).text.toString() })
    }

    @Test
    fun logoutRestartsLevelAndCoinsAndKeepsThisDeviceFromRegisteringAgain() {
        signedInUser()
        userInfo().edit().putInt("Level", 30).putInt("Coins", 90).apply()
        // Logout must end the session and set coins back to 200 even though 90 were saved. The
        // level reset is checked through the home screen that follows, which shows 1 instead of
        // 30.
        openRow(settings(), "Logout")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(200, userInfo().getInt("Coins", 0))
        val home = follow(MainPage::class.java)
        assertEquals("1", home.findViewById<TextView>(R.id.lvl0).text.toString())
        click(home, R.id.play)
        // After logout a round is opened and left, and then switching the login screen to
        // registering is refused because this device already made an account.
        follow(MainActivity::class.java).onBackPressed()
        val login = start(Login::class.java)
        click(login, R.id.have)
        assertEquals("You already created an account in this device", toast())
    }

    @Test
    fun deletingRemovesImageAccountAndRecordOrSaysItFailed() {
        val uid = signedInUser()
        userInfo().edit().putInt("Level", 30).putBoolean("creatingNewAccount", true).apply()
        val settings = settings()
        openRow(settings, "Delete account")
        // This first attempt has no photo at the image location, so deletion reports failure and
        // the same user stays signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Something went wrong, please try again later", toast())
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)

        FirebaseStorage.getInstance().getReferenceFromUrl(image).putBytes(byteArrayOf(1))
        openRow(settings, "Delete account")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret").isSuccessful)
        // A successful delete clears the session, stops the credentials from signing in again,
        // removes the Users record and the photo, resets Level to 1, clears creatingNewAccount and
        // returns home.
        assertNull(dbValue("Users", uid))
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(image).downloadUrl.isSuccessful)
        assertEquals(1, userInfo().getInt("Level", 0))
        assertFalse(userInfo().getBoolean("creatingNewAccount", true))
        assertStarted(MainPage::class.java)

        val bare = signedInUser(email = "bo@example.com")
        // A record with no ProfileImage field still deletes fully, so the photo step must not
        // block an account that never stored a photo.
        db("Users", bare, "ProfileImage").removeValue()
        openRow(settings(), "Delete account")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(dbValue("Users", bare))
    }

    @Test
    fun reportMailsTheContactAndBackGoesHome() {
        signedInUser()
        val settings = settings()
        openRow(settings, "Report for a problem")
        val mail = lastStarted()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The report row starts a send intent whose data is built from the contact address string
        // in resources.
        assertEquals(Uri.parse("mailto: " + app.getString(R.string.contactEmail)), mail.data)
        // The back view handler opens MainPage and finishes this screen, and a system back press
        // on a fresh instance also opens MainPage.
        settings.back(View(settings))
        assertStarted(MainPage::class.java)
        assertTrue(settings.isFinishing)
        val other = settings()
        other.onBackPressed()
        assertStarted(MainPage::class.java)
    }
}
