/*
 * Checks the edit-profile screen reached from account settings in its two modes. The Profile
 * Settings row edits the username and photo, and the Privacy row edits the password and sends
 * reset mail. Each test signs a user in, fills fields, presses save and reads the toast left
 * behind, then checks the Users record and Firebase Storage. The save extension pairs the click
 * with its toast so that each validation message can be asserted in order.
 */
package com.ixrino.fourimagesoneword

import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class EditProfileSettingsTest {
    /**
     * Photo location that the photo test fills before editing, so it can show that replacing the
     * photo deletes the old object.
     */
    private val image = "gs://storage-bucket.example/Images%2Fann.jpg"

    /** Opens the account settings row [header] as a signed-in user would, and follows it. */
    private fun edit(header: String): EditProfileSettings {
        openRow(start(AccountSettings::class.java), header)
        return follow(EditProfileSettings::class.java)
    }

    /**
     * Presses save and returns the toast it produced, so one call checks both the action and its
     * message.
     */
    private fun EditProfileSettings.save(): String? {
        click(this, R.id.saveNew2)
        return toast()
    }

    @Test
    fun aNewUsernameIsStored() {
        val uid = signedInUser()
        val edit = edit("Profile Settings")
        assertEquals("annie", edit.findViewById<EditText>(R.id.usernameLoginEdit).text.toString())
        edit.type(R.id.usernameLoginEdit, "abc")
        // Three letters is below the 4 to 8 range, so nothing is stored. Seven letters passes, and
        // the screen then returns to account settings.
        assertEquals("The username length must be between 4 and 8 letters", edit.save())
        edit.type(R.id.usernameLoginEdit, "annabel")
        assertEquals("Done! The username was changed.", edit.save())
        assertEquals("annabel", dbValue("Users", uid, "Username"))
        assertStarted(AccountSettings::class.java)

        // With the stored photo loaded after the screen opened, a new name alone keeps the photo.
        val photo = FirebaseStorage.getInstance().getReferenceFromUrl(image)
        photo.putBytes(ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        val url = photo.downloadUrl.result.toString()
        db("Users", uid, "ProfileImage").setValue(url)
        // Opened directly with the ImageURL, Username and PasswordKey extras, so the stored photo
        // is already on screen before any edit.
        val loaded = start(EditProfileSettings::class.java, Intent(app, EditProfileSettings::class.java)
            .putExtra("ImageURL", url).putExtra("Username", "annabel").putExtra("PasswordKey", "No"))
        assertNotNull(shown(loaded.findViewById(R.id.ProfileImageEE)!!))
        loaded.type(R.id.usernameLoginEdit, "anna")
        assertEquals("Done! The username was changed.", loaded.save())
        // Saving a name alone leaves ProfileImage at the same URL rather than uploading the shown
        // picture again.
        assertEquals(url, dbValue("Users", uid, "ProfileImage"))
    }

    @Test
    fun aNewPhotoReplacesTheStoredOne() {
        val uid = signedInUser()
        FirebaseStorage.getInstance().getReferenceFromUrl(image).putBytes(byteArrayOf(1))
        val edit = edit("Profile Settings")
        pickPhoto(edit, R.id.imageEdit)
        // A picked photo is uploaded to a new location, the old object is deleted, and the record
        // points at the new one.
        assertEquals("Done! The new information was saved", edit.save())
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(image).downloadUrl.isSuccessful)
        val stored = dbValue("Users", uid, "ProfileImage") as String
        assertTrue(stored != image && FirebaseStorage.getInstance().getReferenceFromUrl(stored).downloadUrl.isSuccessful)

        // An account with no stored photo gets one.
        db("Users", uid, "ProfileImage").removeValue()
        // With ProfileImage removed there is no old photo to delete, yet saving still uploads a
        // photo and stores its URL.
        val bare = edit("Profile Settings")
        pickPhoto(bare, R.id.imageEdit)
        assertEquals("Done! The new information was saved", bare.save())
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(dbValue("Users", uid, "ProfileImage") as String).downloadUrl.isSuccessful)
    }

    @Test
    fun thePasswordChangesOnlyFromTheRightOldOneAndWithinTheLengths() {
        val uid = signedInUser(password = "secret")
        val edit = edit("Privacy")
        edit.type(R.id.oldPassword, "secret")
        edit.type(R.id.newPassword, "abc")
        // The correct old password paired with a three-letter new one fails the 4 to 14 length
        // rule.
        assertEquals("The password length must be between 4 and 14 letters", edit.save())
        edit.type(R.id.oldPassword, "wrong1")
        edit.type(R.id.newPassword, "better1")
        assertEquals("The current password is wrong", edit.save())
        // This old password differs from the stored one only in case and is still accepted. The
        // record then holds the new password, and it signs in.
        edit.type(R.id.oldPassword, "Secret")
        assertEquals("Done! The new password was saved.", edit.save())
        assertEquals("better1", dbValue("Users", uid, "Password"))
        FirebaseAuth.getInstance().signOut()
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "better1").isSuccessful)
    }

    @Test
    fun resetMailFromTheProfileScreen() {
        signedInUser()
        val edit = edit("Privacy")
        // The reset link on this screen refuses an address that no account uses and names that
        // address in the toast.
        resetPassword(edit, R.id.forgetPassword11, "nobody@example.com")
        assertEquals("Error! This email doesn't exist : nobody@example.com", toast())
    }
}
