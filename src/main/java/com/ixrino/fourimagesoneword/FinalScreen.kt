/*
 * Shows the end-of-game screen with four actions: open the app's store page, open AccountSettings,
 * open the UsersList leaderboard, or reset progress. Reset writes level 1 to the local "UserInfo"
 * prefs and, for a signed-in user, to Users/<uid>/Level, then restarts MainPage, which reads that
 * level.
 */
package com.ixrino.fourimagesoneword

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class FinalScreen : AppCompatActivity() {
    private val mAuth = FirebaseAuth.getInstance()
    var database: DatabaseReference = FirebaseDatabase.getInstance().reference
    /**
     * Set by the first back press and never cleared, so every later back press closes the task.
     */
    var exit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final_screen)

        val museoBold = Typeface.createFromAsset(assets, "font/museo_700.otf")
        val museoScore = Typeface.createFromAsset(assets, "font/museo_monodigits_900.otf")
        findViewById<TextView>(R.id.textView4).typeface = museoBold
        findViewById<Button>(R.id.accountsettings).typeface = museoBold
        findViewById<Button>(R.id.leaderboard).typeface = museoScore

        findViewById<Button>(R.id.rate).setOnClickListener {
            // The store link is built from this app's own package name, so it opens the installed
            // app's listing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        findViewById<Button>(R.id.accountsettings).setOnClickListener {
            startActivity(Intent(this, AccountSettings::class.java))
        }
        findViewById<Button>(R.id.leaderboard).setOnClickListener {
            startActivity(Intent(this, UsersList::class.java))
        }
        findViewById<Button>(R.id.reset).setOnClickListener {
            val userInfoSharedPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE)
            val userInfoEditor = userInfoSharedPrefs.edit()
            // The level is written locally first, so MainPage sees level 1 even with no signed-in
            // user or no network.
            userInfoEditor.putInt("Level", 1).apply()
            mAuth.currentUser?.let {
                database.child("Users").child(it.uid).child("Level").setValue(1)
            }
            // Finishing removes this screen from the back stack, so back from the new MainPage
            // does not return here.
            finish()
            startActivity(Intent(this, MainPage::class.java))
        }
    }

    override fun onBackPressed() {
        if (exit) {
            ActivityCompat.finishAffinity(this)
        } else {
            // Only the first press warns, because exit becomes true after this check.
            Toast.makeText(this, "Click back button again!", Toast.LENGTH_LONG).show()
        }
        exit = true
    }
}
