/*
 * Helpers that the Robolectric tests share. They build activities through ActivityController and
 * drive the shadows to fake taps, dialogs, permission answers and activity results. Most helpers
 * end with idle(), which runs work posted to the paused main looper, including the stub database's
 * listener calls, so callers can assert straight afterwards. Test state lives in the application,
 * since the stub Firebase objects are kept per application.
 */
package com.ixrino.fourimagesoneword

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.BaseCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.security.Permission
import java.time.Duration

// Shared steps of the screen tests: start a screen as the app does, let the main looper run, and
// read what the screen, the prefs and the stand-ins hold.

val app: Application
    get() = RuntimeEnvironment.getApplication()

/**
 * With 0 ms it runs only the tasks that are already due; a positive value also moves the paused
 * clock forward, so delayed posts fire.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts [screen] as Android would and lets the main looper run; the controller can end it later. */
fun <T : Activity> launch(screen: Class<T>, intent: Intent = Intent(app, screen)): ActivityController<T> =
    Robolectric.buildActivity(screen, intent).setup().also { idle() }

/**
 * Returns only the activity, so the test cannot later pause or destroy it; use launch when it
 * needs to.
 */
fun <T : Activity> start(screen: Class<T>, intent: Intent = Intent(app, screen)): T = launch(screen, intent).get()

/** Checks that the last intent the app started opens [screen], and returns it. */
fun assertStarted(screen: Class<out Activity>): Intent {
    val intent = lastStarted()!!
    org.junit.Assert.assertEquals(screen.name, intent.component?.className)
    return intent
}

/** Follows the last intent the app started, as Android would, when it names one of its screens. */
fun <T : Activity> follow(screen: Class<T>): T = start(screen, assertStarted(screen))

/** The most recent intent started, and clears the older ones. */
fun lastStarted(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.toList().firstOrNull()

/**
 * Text of the latest toast, or null if none was shown; a toast from an earlier step of the same
 * test still counts.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun click(activity: Activity, id: Int) {
    // Throws when the screen has no view with this id; idle() then runs whatever the click posted.
    activity.findViewById<View>(id)!!.performClick()
    idle()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

fun userInfo(): SharedPreferences = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)

/**
 * Starts at the database root and adds one child per key, so db("Users", uid) points at
 * Users/<uid>, and passing no keys gives the root.
 */
fun db(vararg path: String): DatabaseReference = path.fold(FirebaseDatabase.getInstance().reference) { ref, key -> ref.child(key) }

fun dbValue(vararg path: String): Any? {
    var value: Any? = null
    // The stub posts the read to the main looper, so value stays null until the idle() below runs
    // it.
    db(*path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/** An account made earlier, signed in, with its Users/<uid> record as registering stores it. */
fun signedInUser(email: String = "ann@example.com", password: String = "secret", level: String = "25"): String {
    // Creating an account also signs it in, which is why currentUser is set on the next line; if
    // the e-mail was used before, creation fails and the earlier sign-in stays in place.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
    val uid = FirebaseAuth.getInstance().currentUser!!.uid
    // Level is stored here as a String, while other tests write some players' levels as Int.
    mapOf("Username" to "annie", "Level" to level, "Coins" to "300", "Email" to email,
        "ProfileImage" to "gs://storage-bucket.example/Images%2Fann.jpg", "Password" to password)
        .forEach { (key, value) -> db("Users", uid, key).setValue(value) }
    return uid
}

/** The status that [block] passes to System.exit, which the app calls to close itself; null if none. */
fun exitStatusOf(block: () -> Unit): Int? {
    // A local exception type, so only the exit thrown by this manager is caught and other
    // SecurityExceptions pass through.
    class Exit(val status: Int) : SecurityException()
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        /**
         * Throwing stops System.exit before the JVM halts, and the status travels up inside the
         * exception.
         */
        override fun checkExit(status: Int) = throw Exit(status)
    })
    try {
        block()
    } catch (exit: Exit) {
        return exit.status
    } finally {
        // Restored in finally, so a failing block does not leave exits blocked for later tests.
        System.setSecurityManager(previous)
    }
    return null
}

/** Taps [id], grants the storage permission, picks a gallery image and returns the crop's bitmap. */
fun pickPhoto(activity: Activity, id: Int): Bitmap {
    val picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")
    // Only moveToFirst and close are overridden, so a query on the picked Uri finds a first row
    // and can be closed.
    shadowOf(activity.contentResolver).setCursor(picked, object : BaseCursor() {
        override fun moveToFirst() = true
        override fun close() {}
    })
    click(activity, id)
    val request = shadowOf(activity).lastRequestedPermission
    // Answers the last permission request as granted, whatever it asked for, as if the user
    // allowed it.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    // The grant must have started the gallery pick; nextStartedActivityForResult consumes it, so
    // the next call sees the crop.
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    org.junit.Assert.assertEquals(Intent.ACTION_PICK, picker.action)
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
    val crop = shadowOf(activity).nextStartedActivityForResult.intent
    org.junit.Assert.assertEquals(picked, crop.data)
    // A blank 200 x 200 bitmap is returned in the "data" extra, and callers compare what the
    // screen shows against it.
    val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
    shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("data", photo))
    return photo
}

/** What [view] shows once Glide, which loads on its own threads, is done; null if it shows nothing. */
fun shown(view: ImageView): Drawable? {
    repeat(100) {
        idle()
        view.drawable?.let { return it }
        // Up to 100 rounds of 50 ms, about five seconds: sleeping lets Glide's threads finish, and
        // idle() then runs what they posted to the main thread.
        Thread.sleep(50)
    }
    return null
}

/** Answers the reset-password dialog that [id] opens with [email]. */
fun resetPassword(activity: Activity, id: Int, email: String) {
    click(activity, id)
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    (shadowOf(dialog).view as EditText).setText(email)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

/** The rows that [list]'s adapter makes. */
fun rowsOf(list: ListView): List<View> = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

fun settingsRows(settings: AccountSettings) = rowsOf(settings.findViewById(R.id.listOfSettings)!!)

/** Taps the account settings row whose header is [header]. */
fun openRow(settings: AccountSettings, header: String) {
    // rowsOf builds fresh row views from the adapter instead of reading the ListView's children,
    // so every row is there even before layout. The first row whose header matches exactly is
    // tapped, and no match throws NoSuchElementException.
    settingsRows(settings).first { it.findViewById<TextView>(R.id.header).text == header }.findViewById<View>(R.id.clickable_area).performClick()
    idle()
}
