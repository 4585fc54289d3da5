/*
 * Exercises the login screen in both of its modes: signing in with email and password, and, after
 * the have toggle, registering with a username, policy consent and a cropped profile photo. Each
 * step is judged by the toast it leaves, the screen it starts, and the account state in the
 * Firebase test instances and the user-info preferences. After a sign-in the home screen copies
 * the account's Level and Coins into the preferences, and registering copies the saved ones into
 * the new record.
 */
package com.ixrino.fourimagesoneword

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Presses the login button, which submits in either mode, and returns the toast that was
     * shown.
     */
    private fun Login.submit(): String? {
        click(this, R.id.login)
        return toast()
    }

    @Test
    fun loggingInOpensHomeWhichLoadsTheAccountAndStoresThePassword() {
        val uid = signedInUser(password = "secret")
        // The record's password is made stale so the test can show that a successful login writes
        // the password back.
        db("Users", uid, "Password").setValue("stale")
        FirebaseAuth.getInstance().signOut()
        val login = start(Login::class.java)
        // Mixed case and a trailing space in the email, and a capitalised password, still sign in,
        // and the password written back is lower case.
        login.type(R.id.emailLogin, "Ann@Example.com ")
        login.type(R.id.passwordLogin, "Secret")
        login.submit()
        // Home is launched from the started intent so it can be destroyed later. It shows level 25
        // and stores 300 coins from the account.
        val home = launch(MainPage::class.java, assertStarted(MainPage::class.java))
        assertEquals("25", home.get().findViewById<Button>(R.id.lvl0).text.toString())
        assertEquals(300, userInfo().getInt("Coins", 0))
        assertEquals("secret", dbValue("Users", uid, "Password"))

        // Once home is destroyed, its listeners no longer write the account's values into the prefs.
        home.destroy()
        db("Users", uid, "Level").setValue("40")
        idle()
        assertEquals(25, userInfo().getInt("Level", 0))

        // An account whose record holds no level or coins yet opens home with the saved ones.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.com", "secret1")
        FirebaseAuth.getInstance().signOut()
        val bare = start(Login::class.java)
        bare.type(R.id.emailLogin, "bo@example.com")
        bare.type(R.id.passwordLogin, "secret1")
        bare.submit()
        // The 25 shown here is what the first sign-in left in the preferences.
        assertEquals("25", follow(MainPage::class.java).findViewById<Button>(R.id.lvl0).text.toString())
    }

    @Test
    fun loggingInNeedsBothFieldsAndTheRightPair() {
        signedInUser(password = "secret")
        FirebaseAuth.getInstance().signOut()
        val login = start(Login::class.java)
        // The checks run in order: email, then password, then the sign-in itself, and a failure
        // starts no screen.
        assertEquals("Please enter the email", login.submit())
        login.type(R.id.emailLogin, "ann@example.com")
        assertEquals("Please enter the password", login.submit())
        login.type(R.id.passwordLogin, "wrong")
        assertEquals("The password or email is wrong", login.submit())
        assertEquals(null, lastStarted())
    }

    @Test
    fun registeringMakesTheAccountUploadsThePhotoStoresTheRecordAndOpensTheGame() {
        // The saved progress, Level 20 and Coins 150, is what the new record receives, stored as
        // strings.
        userInfo().edit().putInt("Level", 20).putInt("Coins", 150).apply()
        val login = start(Login::class.java)
        click(login, R.id.have)
        assertEquals("Register", login.findViewById<Button>(R.id.login).text)
        // "ann 1" is stored as "ann1", and the email and password are stored in lower case.
        login.type(R.id.usernameLogin, "ann 1")
        login.type(R.id.emailLogin, "Ann@example.com")
        login.type(R.id.passwordLogin, "Secret")
        login.findViewById<CheckBox>(R.id.policy).isChecked = true
        pickPhoto(login, R.id.player_photo)
        // Registration answers with a waiting toast, closes its progress dialog when done, and
        // opens the game.
        assertEquals("Please wait a little bit", login.submit())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        follow(MainActivity::class.java)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        @Suppress("UNCHECKED_CAST")
        val record = dbValue("Users", uid) as Map<String, Any>
        assertEquals(mapOf("Username" to "ann1", "Level" to "20", "Coins" to "150", "Email" to "ann@example.com", "Password" to "secret"),
            record - "ProfileImage")
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(record["ProfileImage"] as String).downloadUrl.isSuccessful)
        // The uploaded photo can be downloaded and shows as a bitmap on the account settings
        // screen.
        assertTrue(shown(start(AccountSettings::class.java).findViewById(R.id.ProfileImage)) is BitmapDrawable)
    }

    @Test
    fun registeringRefusesEachMissingPart() {
        val early = start(Login::class.java)
        click(early, R.id.have)
        // Before any level is saved, registering is refused with the levelmb string, so the field
        // checks are reached only at Level 20.
        assertEquals(app.getString(R.string.levelmb), early.submit())

        userInfo().edit().putInt("Level", 20).apply()
        val login = start(Login::class.java)
        click(login, R.id.have)
        // The messages come in this order: email, password, username, length 4 to 8, policy,
        // photo. No account is made.
        assertEquals("Please enter your email ", login.submit())
        login.type(R.id.emailLogin, "ann@example.com")
        assertEquals("Please enter your password ", login.submit())
        login.type(R.id.passwordLogin, "secret")
        assertEquals("Please enter your username ", login.submit())
        login.type(R.id.usernameLogin, "ann")
        assertEquals("The username length must be between 4 and 8 letters", login.submit())
        login.type(R.id.usernameLogin, "annabel")
        assertEquals("Please accept privacy policy and terms & conditions", login.submit())
        login.findViewById<CheckBox>(R.id.policy).isChecked = true
        assertEquals("Please add a profile photo", login.submit())
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun aPickedAndCroppedPhotoShows() {
        val login = start(Login::class.java)
        val photo = pickPhoto(login, R.id.player_photo)
        // The view shows the very bitmap that pickPhoto returns.
        assertSame(photo, (login.findViewById<ImageView>(R.id.player_photo).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun resetMailGoesOnlyToAKnownAccount() {
        signedInUser()
        val login = start(Login::class.java)
        // A reset needs an address that an account uses, and the case of the address does not
        // matter.
        resetPassword(login, R.id.forgetPassword, "nobody@example.com")
        assertEquals("Error! This email doesn't exist : nobody@example.com", toast())
        resetPassword(login, R.id.forgetPassword, "Ann@Example.com")
        assertEquals("Done! The reset link was sent to your email.", toast())
    }

    @Test
    fun thePolicyLinksOpenThePrivacyPolicyAndTheTerms() {
        val login = start(Login::class.java)
        val policy = login.findViewById<CheckBox>(R.id.policy)!!
        val text = policy.text as Spanned
        // The policy checkbox text carries two clickable spans, sorted by position, over "Privacy
        // Policy" and "Terms & Conditions". Each one opens its page string as a view intent.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("Privacy Policy", "Terms & Conditions"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        for ((link, page) in links.zip(listOf(R.string.PrivacyPolicy, R.string.TermsAndConditions))) {
            link.onClick(policy)
            val opened = lastStarted()!!
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(app.getString(page), opened.dataString)
        }
    }
}
