/*
 * Home screen of the game: it shows the current level, the four pictures of that level's word, and
 * buttons for play, account or login, and the leaderboard. The level lives in the "UserInfo"
 * prefs. When this page is opened right after login with a signed-in user, listeners on
 * Users/<uid>/Level and Coins copy database values into those prefs, and onDestroy removes them.
 * onCreate must run assignment first, because every later step reads the prefs it opens.
 */
package com.ixrino.fourimagesoneword

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data.Word
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlin.system.exitProcess

class MainPage : AppCompatActivity() {
    /**
     * Set by getWord; loadImages reads its first four pictures.
     */
    private var currentWord : Word?=null
    private var backButtonClicked = false
    //User Info and Settings
    private var userInfoSharedPrefs : SharedPreferences?=null
    private var settingsSharedPrefs : SharedPreferences?=null
    private var userInfoEditor : SharedPreferences.Editor ?=null
    private var settingsEditor : SharedPreferences.Editor ?=null
    //Firebase
    private val mAuth = FirebaseAuth.getInstance()
    private var database : DatabaseReference = FirebaseDatabase.getInstance().reference
    /**
     * Read once when the activity is built and never reassigned here, so a sign-in during this
     * activity's life is not seen until it is recreated.
     */
    private var currentUser = mAuth.currentUser
    //FinishedGame
    private var applicationIsDone = false
    //Dialogs
    //BannedDialog
    private var bannedDialog : Dialog?=null
    /**
     * Shown before the word loads and dismissed by loadImages once the four pictures are set.
     */
    private var loadingProgressDialog: ProgressDialog?=null
    //GDPR
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null
    //Listeners of the signed-in user's level and coins, removed in onDestroy
    private var levelListener: ValueEventListener? = null
    /**
     * Non-null only when loadCoinsAndLevel attached them, which needs a signed-in user, so
     * onDestroy can use currentUser!! for them.
     */
    private var coinsListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_page)
        assignment()
        //This check is for checking whether game is finished or not
        if (userInfoSharedPrefs!!.getInt("Level", 1) >= 100) {
            startActivity(Intent(this, FinalScreen::class.java))
            return
        }
        // The dialog must exist before getWord, since loadImages dismisses it at the end of the
        // same synchronous chain.
        loadingDialog()
        getWord()
        //Replace password if needed
        if (intent.getStringExtra("Activity") == "login") database.child("Users").child(currentUser!!.uid)
            .child("Password").setValue(intent.getStringExtra("ThePassword"))
        loadCoinsAndLevel()
        //This activity is for "Play" button, by clicking this it goes to MainActivity to show questions
        findViewById<Button>(R.id.play).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<Button>(R.id.save).setOnClickListener {
            // The label set in assignment picks the branch. Both branches need a mobile or Wi-Fi
            // connection, as checked by isInternetConnection.
            if (findViewById<Button>(R.id.save).text == "Account Settings") {
                if (isInternetConnection()) {
                    val intent = Intent(this, AccountSettings::class.java)
                    intent.putExtra("Activity", "MainPage")
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "Internet is not available", Toast.LENGTH_LONG).show()
                }
            } else if (findViewById<Button>(R.id.save).text == "Register / Login"){
                if (isInternetConnection()) {
                    startActivity(Intent(this, Login::class.java))
                } else {
                    Toast.makeText(this, "Internet is not available", Toast.LENGTH_LONG).show()
                }
            }
        }
        findViewById<Button>(R.id.leaderboard).setOnClickListener {
            if (isInternetConnection()) {
                startActivity(Intent(this, UsersList::class.java))
            } else {
                Toast.makeText(this, "Internet is not available", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun assignment() {
        gdpr()
        //Load Shared Prefs
        userInfoSharedPrefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
        settingsSharedPrefs = this.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        userInfoEditor = userInfoSharedPrefs!!.edit()
        settingsEditor = settingsSharedPrefs!!.edit()

        // Shows the stored level, or 1 when none was saved.
        findViewById<Button>(R.id.lvl0).text = userInfoSharedPrefs!!.getInt("Level", 1).toString()
        bannedDialog = Dialog(this@MainPage)
        if (currentUser != null) {
            findViewById<Button>(R.id.save).text = "Account Settings"
        } else {
            findViewById<Button>(R.id.save).text = this.getString(R.string.register_login)
        }

        val museoLvl = Typeface.createFromAsset(assets, "font/museo_700.otf")
        val museoScore = Typeface.createFromAsset(assets, "font/museo_monodigits_900.otf")
        findViewById<Button>(R.id.lvl0).typeface = museoLvl
        findViewById<Button>(R.id.play).typeface = museoLvl
        findViewById<Button>(R.id.save).typeface = museoLvl
        findViewById<Button>(R.id.leaderboard).typeface = museoScore

        if (userInfoSharedPrefs!!.getInt("Level", 1) > 100) applicationIsDone = true
    }

    //Start the main game
    fun pic(v: View) {
        startActivity(Intent(this, MainActivity::class.java))
    }

    //Close the app
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backButtonClicked){
            // On the second press, finishAffinity closes this task's activities and exitProcess(0)
            // then ends the process.
            finishAffinity()
            exitProcess(0)
        } else {
            Toast.makeText(this, "Click back button again!", Toast.LENGTH_LONG).show()
        }
        // Set after the check, so only the first press shows the toast, and the flag is never
        // cleared.
        backButtonClicked = true
    }

    private fun loadCoinsAndLevel() {
        // Listeners attach only when Login opened this page and a user is signed in. Otherwise the
        // prefs keep their local values.
        if (intent.getStringExtra("Activity") == "login" && currentUser != null) {
            levelListener = database.child("Users").child(currentUser!!.uid).child("Level")
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // A record without a level (not saved yet, or deleted) leaves the prefs as they are.
                        val levelValue = snapshot.value?.toString()?.toIntOrNull() ?: return
                        // Example: a database value of 37 is saved as 37 and shown on the level
                        // button. Text that is not a whole number returns before this line.
                        userInfoEditor!!.putInt("Level", levelValue).apply()
                        findViewById<Button>(R.id.lvl0).text = userInfoSharedPrefs!!.getInt("Level", 1).toString()
                    }

                    // Errors are ignored, leaving the last saved level in place.
                    override fun onCancelled(error: DatabaseError) {

                    }
                })
            coinsListener = database.child("Users").child(currentUser!!.uid).child("Coins")
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Coins follow the same rule: a missing or non-numeric value returns and
                        // leaves the stored coins as they are.
                        val coinsValue = snapshot.value?.toString()?.toIntOrNull() ?: return
                        userInfoEditor!!.putInt("Coins", coinsValue).apply()
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listeners from the same paths stops callbacks after the activity is gone.
        // Otherwise they would keep writing prefs and touching its views.
        levelListener?.let { database.child("Users").child(currentUser!!.uid).child("Level").removeEventListener(it) }
        coinsListener?.let { database.child("Users").child(currentUser!!.uid).child("Coins").removeEventListener(it) }
    }

    private fun isInternetConnection(): Boolean {
        val connMgr =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only mobile and Wi-Fi networks count, so any other connection type makes this return
        // false. A null lookup counts as disconnected.
        val mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return mobile?.state == NetworkInfo.State.CONNECTED ||
            connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
    }

    private fun loadingDialog() {
        loadingProgressDialog = ProgressDialog(this)
        loadingProgressDialog!!.show()
        // The dialog cannot be cancelled, so the user cannot dismiss it with back or an outside
        // tap before the pictures load.
        loadingProgressDialog?.setCancelable(false)
        loadingProgressDialog?.setContentView(R.layout.loading_progress_dialog)

        // A transparent window background leaves only the custom layout visible.
        loadingProgressDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun getWord() {
        // The word is chosen by the stored level, which defaults to 1.
        currentWord = ConstantWords().addingWords(
            userInfoSharedPrefs!!.getInt("Level", 1),
            applicationContext
        )
        loadImages()
    }

    private fun loadImages(){
        // pictures is read as input streams at indexes 0 to 3, so the word needs at least four.
        // Each stream becomes the drawable for one image view.
        findViewById<ImageView>(R.id.picture1).setImageDrawable(Drawable.createFromStream(currentWord!!.pictures[0], null))
        findViewById<ImageView>(R.id.picture2).setImageDrawable(Drawable.createFromStream(currentWord!!.pictures[1], null))
        findViewById<ImageView>(R.id.picture3).setImageDrawable(Drawable.createFromStream(currentWord!!.pictures[2], null))
        findViewById<ImageView>(R.id.picture4).setImageDrawable(Drawable.createFromStream(currentWord!!.pictures[3], null))

        loadingProgressDialog?.dismiss()
    }

    private fun gdpr() {
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Loads the consent form and shows it while the status is REQUIRED. After the form is
        // dismissed it loads again, so it reappears until consent is no longer required. Load
        // errors are ignored.
        fun loadForm(activity: Activity){
            UserMessagingPlatform.loadConsentForm(
                activity,
                {
                    this.consentForm = it
                    if(consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm?.show(activity) {
                            loadForm(activity)
                        }
                    }
                },
                {
                }
            )
        }

        consentInformation!!.requestConsentInfoUpdate(
            this,
            params,
            {
                // The form loads only when the update succeeds and a form is available. A failed
                // update is ignored.
                if (consentInformation!!.isConsentFormAvailable) {
                    loadForm(this)
                }
            },
            {
                //Adding Nothing
            })
    }
}
