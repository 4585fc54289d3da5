/*
 * Shows a rating prompt with two actions: the rating button opens this app's store listing, and
 * the skip text closes the screen.
 */
package com.ixrino.fourimagesoneword

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class RatingPage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_page)

        findViewById<Button>(R.id.rating_btn).setOnClickListener {
            // The store address is built from the running package name, so it follows the
            // application id.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        findViewById<TextView>(R.id.skipText).setOnClickListener {
            finish()
        }
    }
}
