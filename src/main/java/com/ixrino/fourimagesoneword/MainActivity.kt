/*
 * Runs one puzzle level: it loads the word for the saved level, shows its four pictures and its
 * letters, and lets the player move letters between the lower letter buttons and the answer boxes.
 * Tapping a lower letter fills the first empty answer box, and tapping an answer box sends its
 * letter back down; every move re-checks the entered word. Coins and level live as text in the
 * coins and lvl views and are saved to the "UserInfo" preferences and, when signed in, to the
 * Firebase database. Bought letters are stored as an encoded string so a reopened level shows them
 * again. A win plays sounds and animations, raises the level, and Continue restarts the activity
 * for the next word, while a rewarded video grants coins and starts a cooldown whose end time
 * survives new instances.
 */
package com.ixrino.fourimagesoneword

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.CommonFunctions
import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data.Word
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.Random

class MainActivity: AppCompatActivity() {

    /**
     * Set by getWord; LettersGenerator, setTopBoxes, loadEnteredLetters and every word check read
     * it, so getWord must run before them.
     */
    private lateinit var currentWord: Word
    private var currentUser: FirebaseUser ?= null
    /**
     * Counts down the cooldown between rewarded videos; startVideoTimer creates it and onDestroy
     * cancels it.
     */
    private var mCountDownTimer: CountDownTimer?= null

    /**
     * True while the rewarded-video cooldown runs; the popup's watch button does nothing while it
     * is set.
     */
    private var mTimerRunning = false

    var interstitialCounter = 0

    private lateinit var museoScore: Typeface
    private lateinit var museoBold: Typeface

    private lateinit var soundPool: SoundPool
    private var successLevelSound = 0
    private var insertLetterSound = 0
    private var removeLetterSound = 0
    private var levelUpSound = 0
    private var wrongWordSound = 0

    /**
     * Answer buttons; a box's index in this list is the position of its letter in
     * currentWord.name.
     */
    private val topBoxes = ArrayList<Button>()
    /**
     * Lower letter buttons; a button emptied by makeBoxEmpty has empty text and can receive a
     * letter again in letterToDown.
     */
    private val downBoxes = ArrayList<Button>()


    private lateinit var settingsSharedPrefs: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor

    private lateinit var userInfoSharedPrefs: SharedPreferences
    private lateinit var userInfoEditor: SharedPreferences.Editor

    /**
     * Wall-clock time in milliseconds when the cooldown ends, saved as "endTime" so a later
     * instance can work out the time left.
     */
    private var mEndTime: Long = 0

    private val numberOfScreensBeforeInterstitial = BuyerClass().interstitialAdTimes
    private val numberOfScreensBeforeRatingScreen = BuyerClass().ratingScreen
    private var costOfALetter = BuyerClass().letterCost

    var loadingProgressDialog: ProgressDialog? = null
    var mInterstitialAd: InterstitialAd?= null
    private val mAuth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().reference

    private var myDialog: Dialog ?= null

    var mRewardedAd: RewardedAd? = null

    private var durationBetweenRewardedVideos: Long = BuyerClass().timeBetweenRewards
    private var theReward = BuyerClass().coinsReward
    /**
     * Starts at the full cooldown; restartTimer replaces it with the saved "millisLeft" or the
     * time left until the saved end time.
     */
    private var mTimeLeftInMillis = durationBetweenRewardedVideos

    var picViews = ArrayList<ImageView>()

    private var onWinningScreen = false
    /**
     * Cleared when the word is solved, after which letterToDown ignores taps on answer boxes.
     */
    private var topBoxesEnabled = true

    /**
     * Request code that onRequestPermissionsResult matches before taking the screenshot.
     */
    private var storagePermissionCode = 123

    /**
     * The order matters: initializing fills the box lists and preferences that the later steps
     * use, loadingDialog must run before getWord because loadImages dismisses the dialog with !!,
     * and loadEnteredLetters needs the lower letters already in place so that it can clear the one
     * matching each restored letter.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initializing()

        loadingDialog()
        restartTimer()

        settingStrictMode()

        loadAds()

        continue_btn.setOnClickListener {
            closeWinScreen()
        }

        getWord()


        // Fills the lower buttons with the letters for currentWord.name before any saved letters
        // are restored.
        LettersGenerator().wordLetters(downBoxes, currentWord.name)


        setTopBoxes(currentWord.length)

        loadCoinsAndLevel()
        loadEnteredLetters()

        // Leaves for MainPage after saving coins and level; entered letters are saved by onStop as
        // the activity stops.
        back0.setOnClickListener {
            finish()
            val intent = Intent(this, MainPage::class.java)
            startActivity(intent)
            saveCoinsAndLevel()
            myDialog?.dismiss()
        }
    }

    /**
     * Preferences and their editors must exist before restartTimer and getWord read them; the
     * editors are kept for the activity's life, and each change is written with apply().
     */
    private fun initializing(){
        userInfoSharedPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE)
        settingsSharedPrefs = getSharedPreferences("Settings", MODE_PRIVATE)

        userInfoEditor = userInfoSharedPrefs.edit()
        settingsEditor = settingsSharedPrefs.edit()

        interstitialCounter = settingsSharedPrefs.getInt("InterstitialCounter", 0)
        currentUser = mAuth.currentUser

        // Tapping the enlarged picture shown by pictureClick hides it again.
        bigPicture.setOnClickListener {
            bigPicture.visibility = View.GONE
        }

        initializeBoxes()
        initializeSounds()


        setFonts()
    }

    /**
     * Hides the answer boxes from index length up to 10. For example, a five-letter word hides
     * boxes 5 to 10, which is six boxes, and an eleven-letter word hides none. getUnboughtTopBoxes
     * skips hidden boxes, so bought letters only land inside the word.
     */
    private fun setTopBoxes(length: Int){
        if(length != 11 ){
            for (i in length until  11){
                topBoxes[i].visibility = View.GONE
            }
        }
    }

    /**
     * Each call creates a new non-cancellable dialog with a transparent window and keeps it in
     * loadingProgressDialog. loadImages dismisses it, showInterstitialAd shows a new one before
     * the ad, and onDestroy dismisses the last one.
     */
    private fun loadingDialog(){
        loadingProgressDialog = ProgressDialog(this)
        loadingProgressDialog?.show()
        loadingProgressDialog?.setCancelable(false)
        loadingProgressDialog?.setContentView(R.layout.loading_progress_dialog)
        loadingProgressDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * The saved level, 1 when none is saved, chooses the word; wordsNumber becomes the progress
     * bar maximum that startAnimations fills with the current level.
     */
    private fun getWord(){
        currentWord = ConstantWords().addingWords(userInfoSharedPrefs.getInt("Level", 1),applicationContext)

        level_progressbar.max = currentWord.wordsNumber

        level100.text = getString(R.string.reach_level_100, currentWord.wordsNumber)
        loadImages()
    }

    private fun settingStrictMode(){
        StrictMode.setVmPolicy(VmPolicy.Builder().build())
    }

    /**
     * museoBold is also used by showPopup, so this must run before any popup is shown.
     */
    private fun setFonts(){
        museoScore = Typeface.createFromAsset(assets,"font/museo_monodigits_900.otf" )
        museoBold = Typeface.createFromAsset(assets,"font/museo_700.otf")

        coins.typeface = museoBold
        continue_btn.typeface = museoBold
        correct.typeface = museoScore
        lvl.typeface = museoScore


        for(button in topBoxes){
            button.typeface = museoScore
        }

        for(button in downBoxes){
            button.typeface = museoScore
        }
    }


    /**
     * Copies the tapped picture's drawable into bigPicture and shows it over the level.
     */
    fun pictureClick(v: View){
        val imageView = v as ImageView
        bigPicture.setImageDrawable(imageView.drawable)
        bigPicture.visibility = View.VISIBLE
    }


    /**
     * Saves entered letters and coins before opening MainPage, so the level resumes with its
     * bought letters.
     */
    override fun onBackPressed() {
        saveEnteredLetters()
        saveCoinsAndLevel()
        val intent = Intent(this, MainPage::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Saves the cooldown state so that a new instance's restartTimer can resume it.
     */
    override fun onPause() {
        super.onPause()

        userInfoEditor.putLong("millisLeft", mTimeLeftInMillis)
        userInfoEditor.putBoolean("timerRunning", mTimerRunning)
        userInfoEditor.putLong("endTime", mEndTime)
        userInfoEditor.apply()


    }
    /**
     * Saves coins, level and bought letters together with the cooldown, covering exits that do not
     * pass through onBackPressed or the back button.
     */
    override fun onStop() {
        super.onStop()
        saveCoinsAndLevel()
        saveEnteredLetters()

        userInfoEditor.putLong("millisLeft", mTimeLeftInMillis)
        userInfoEditor.putBoolean("timerRunning", mTimerRunning)
        userInfoEditor.putLong("endTime", mEndTime)
        userInfoEditor.apply()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cooldown was saved in onPause and onStop, and the next instance resumes it.
        mCountDownTimer?.cancel()
        loadingProgressDialog?.dismiss()
        soundPool.release()
    }


    /**
     * Restores the cooldown. If "endTime" is 30000 ms from now, mTimeLeftInMillis becomes 30000
     * and startVideoTimer runs a new 30-second countdown. If the end time passed 5000 ms ago, the
     * result -5000 is clamped to 0 and the timer is marked stopped; updateButtons then resets the
     * time to the full duration because fewer than 1000 ms remain.
     */
    private fun restartTimer() {

        mTimeLeftInMillis = userInfoSharedPrefs.getLong("millisLeft", durationBetweenRewardedVideos)
        mTimerRunning = userInfoSharedPrefs.getBoolean("timerRunning", false)


        // myDialog is still null at this point, so these calls change no button and only
        // updateButtons' reset of mTimeLeftInMillis can take effect.
        updateCountDownText()
        updateButtons()

        if (mTimerRunning) {
            mEndTime = userInfoSharedPrefs.getLong("endTime", 0)
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis()

            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0
                mTimerRunning = false
                updateCountDownText()
                updateButtons()
            } else {
                startVideoTimer()
            }
        }
    }

    /**
     * Only boxes with cyan text, meaning bought letters, are saved; letters the player placed are
     * not. The key is first set empty, and because apply() updates the in-memory preferences at
     * once, each getString sees the previous append. For word id 12 with 'A' bought in box 3 and
     * 'B' in box 7 the result is "12A3*c*:12B7*c*:".
     */
    private fun saveEnteredLetters(){
        userInfoEditor.putString("AddedLetters","")
        userInfoEditor.apply()

        for(button in topBoxes){
            val text = button.text
            if(text.isNotEmpty()){
                if(button.currentTextColor == Color.CYAN){
                    userInfoEditor.putString("AddedLetters",
                            userInfoSharedPrefs.getString("AddedLetters",":")+
                                    "${currentWord.id}${button.text}${topBoxes.indexOf(button)}*c*:")
                    userInfoEditor.apply()
                }
            }

        }
    }

    /**
     * Parses the string written by saveEnteredLetters, one ':'-separated entry at a time. An entry
     * whose id differs from the current word ends the whole load at once and leaves the stored
     * string as it was. Empty entries fail the parse inside the try and are skipped by the length
     * check.
     */
    private fun loadEnteredLetters(){
        val line = userInfoSharedPrefs.getString("AddedLetters", ":")
        val lineWords = line!!.split(":")


        for(words in lineWords ) {
            // The letter is the first non-digit, and x is its index plus two, so x - 3 is the index
            // of the last id digit. Example: "12A3*c*" has 'A' at 2, x = 4, lastIdDigit = 1, giving
            // id "12", letter 'A', box 3; "99s10*c*" gives id "99", letter 's', box 10.
            val x = words.indexOfFirst { !it.isDigit() } + 2
            // Only letter positions 1 to 5, which are ids of one to five digits, give a computed
            // last digit. A one-digit id such as "5A3*c*" gives x = 3 and lastIdDigit = 0, the
            // same as the fallback.
            val lastIdDigit = if (x in 3..7) { // index of the last digit of the word id
                x - 3
            }else{
                0
            }

            try {
                val wordId = if(lastIdDigit != 0){
                    var bigStr = ""
                    for(i in 0..lastIdDigit){
                        bigStr += words[i]
                    }
                    bigStr
                }else{
                    words[0].toString()
                }
                // A non-numeric id gives null, which never equals the current id, so the load
                // stops there as well.
                if(wordId.toIntOrNull() != currentWord.id){
                    return
                }
            }catch (e: Exception){
            }

            if(words.isNotEmpty() && words.length >= 3) {
                // The box index is every digit after the letter, up to the "*c*" marker.
                val box = words.substring(lastIdDigit + 2).substringBefore("*c*").toInt()
                topBoxes[box].text = "${words[lastIdDigit + 1]}"
                if(words.contains("*c*")){
                    topBoxes[box].setTextColor(Color.CYAN)
                    topBoxes[box].setBackgroundColor(Color.TRANSPARENT)
                    topBoxes[box].isEnabled = false
                }

                try {
                    // Clears the first lower button showing the restored letter; when none shows
                    // it, first throws and the catch skips the step.
                    makeBoxEmpty(downBoxes.first { it.text == "${words[lastIdDigit + 1]}" }, R.drawable.emptyboxes)
                }catch (e: Exception){
                }

            }

            // Only AddedLetters is reset to ":"; every other UserInfo key stays.
            userInfoEditor.putString("AddedLetters", ":")
            userInfoEditor.apply()
        }
    }


    /**
     * Reads the values back from the coins and lvl views, so both must hold integers or the !!
     * throws. When a user is signed in, the same numbers are written under Users/uid/Level and
     * Users/uid/Coins.
     */
    private fun saveCoinsAndLevel(){
        userInfoEditor.putInt("Coins", coins.text.toString().toIntOrNull()!!)
        userInfoEditor.putInt("Level", lvl.text.toString().toIntOrNull()!!)
        userInfoEditor.apply()

        currentUser?.let {
            database.child("Users").child(it.uid).child("Level").setValue(lvl.text.toString().toIntOrNull()!!)
            database.child("Users").child(it.uid).child("Coins").setValue(coins.text.toString().toIntOrNull()!!)
        }
    }

    private fun loadCoinsAndLevel(){
        // A first run starts with 200 coins at level 1.
        coins.text = userInfoSharedPrefs.getInt("Coins", 200).toString()
        lvl.text = userInfoSharedPrefs.getInt("Level", 1).toString()
    }


    /**
     * Buys a random letter. There must be at least one unbought visible box, because nextInt needs
     * a positive bound. For "CAT", if box 1 is picked, any player letter in it goes back down, the
     * box gets 'A' and turns cyan, coins drop by costOfALetter, and the first lower button showing
     * 'A' is emptied. The word check runs before that lower button is cleared.
     */
    fun coinsToLetters(view: View){
        startSound(insertLetterSound)
        val coinsInButton = coins.text.toString().toIntOrNull()!!
        if(coinsInButton>=costOfALetter) {
            val unboughtBoxes = getUnboughtTopBoxes()
            val randomBox = unboughtBoxes[Random().nextInt(unboughtBoxes.size)]


            // A letter the player placed in the box goes back down; the box gets the correct letter
            // for its position.
            if (randomBox.text.isNotEmpty()) letterToDown(randomBox)
            randomBox.text = "${currentWord.name[topBoxes.indexOf(randomBox)]}" // get the letter appeared in random button

            makeBoxUnique(topBoxes.indexOf(randomBox)) // this will disable the box
            coins.text = "${coinsInButton - costOfALetter}"
            checkEnteredWord()


            val boughtLetter = "${currentWord.name[topBoxes.indexOf(randomBox)]}"
            val downBox = downBoxes.firstOrNull { it.text == boughtLetter }
            if (downBox == null) {
                return
            }
            makeBoxEmpty(downBox, R.drawable.emptyboxes)

        }else{
            saveCoinsAndLevel()
            showPopup(coins)
        }
    }

    /**
     * Cyan marks a bought letter. saveEnteredLetters, getUnboughtTopBoxes and
     * wrongWordSoundEntered all test for it, so changing this colour changes all three.
     */
    private fun makeBoxUnique(index: Int){
        topBoxes[index].setBackgroundColor(Color.TRANSPARENT) // you can't change its background color or its text...
        topBoxes[index].setTextColor(Color.CYAN)
        topBoxes[index].isEnabled = false
    }


    /**
     * getEnteredWord joins all eleven boxes, and hidden boxes add nothing, so a full but wrong
     * answer has the word's length. For "CAT", entering "CTA" gives length 3 and triggers the
     * wrong-word feedback, while "CT" does nothing.
     */
    private fun checkEnteredWord(){
        if(getEnteredWord() == currentWord.name){
            // when word is entered correctly:
            showWinningScreen()
        }else if(getEnteredWord().length == currentWord.length){
            wrongWordSoundEntered()
        }
    }

    /**
     * Flashes the answer red for 800 ms, then restores cyan on bought boxes and light grey on the
     * rest. It also re-enables every lower button.
     */
    private fun wrongWordSoundEntered(){
        for(i in 0 until currentWord.name.length){
            if (topBoxes[i].currentTextColor == Color.CYAN){
                topBoxes[i].setTextColor(Color.RED)
                Handler().postDelayed({
                    topBoxes[i].setTextColor(Color.CYAN)
                }, 800)
            }else{
                topBoxes[i].setTextColor(Color.RED)
                Handler().postDelayed({
                    topBoxes[i].setTextColor(Color.parseColor("#FFE7E7E7"))

                }, 800)
            }
        }


        for(word in downBoxes){
            word.isEnabled = true
        }
        startSound(wrongWordSound)
    }

    /**
     * Looks only at the boxes the word uses and fills the first empty one; when all are full,
     * nothing happens and no sound plays.
     */
    fun letterToTop(view: View){
        val clickedButton = view as Button
        val listOfTopWords = topBoxes.subList(0, currentWord.length)
        for (word in listOfTopWords){
            if(word.text.isEmpty()){
                startSound(insertLetterSound)
                word.text = clickedButton.text
                makeBoxEmpty(clickedButton, R.drawable.emptyboxes)

                checkEnteredWord()
                break
            }
        }

    }

    /**
     * The text is cleared and a background is set; drawFile chooses which background.
     */
    private fun makeBoxEmpty(button: Button,
                             drawFile: Int){
        button.text = ""
        button.setBackgroundResource(drawFile)
    }

    /**
     * Moves the box's letter to the first empty lower button and restores that button's letter
     * background. It does nothing once topBoxesEnabled is false, but the remove sound plays even
     * when no letter moves. coinsToLetters also calls it directly.
     */
    fun letterToDown(view: View){
        val clickedButton = view as Button
        if(topBoxesEnabled) {
            startSound(removeLetterSound)

            for (word in downBoxes) {
                if (word.text.isEmpty() && clickedButton.text.isNotEmpty()) {
                    word.text = clickedButton.text
                    word.background = ResourcesCompat.getDrawable(resources, R.drawable.letters, null)
                    clickedButton.text = ""

                    break
                }
            }
        }
    }

    /**
     * Picture i shows the stream currentWord.pictures[i], so picViews must be in the same order as
     * the pictures. The final dismiss needs loadingDialog to have run first.
     */
    private fun loadImages(){
        for(picture in picViews){
            picture.setImageDrawable(Drawable.createFromStream(currentWord.pictures[picViews.indexOf(picture)],
                null))

        }
        loadingProgressDialog!!.dismiss()
    }

    /**
     * Blocks buying letters and moving letters down at once, then shows the win visuals 1 s later.
     */
    private fun showWinningScreen(){

        onWinningScreen = true

        coin_btn.isEnabled = false
        topBoxesEnabled = false
        Handler().postDelayed({
            showVisuals()
        }, 1000)
    }

    private fun showVisuals(){
        startAnimations()
        increaseLevelAndHearSoundEffects()
        showWinningScreenDesign()
    }


    /**
     * The progress bar shows the level before the increase, which increaseLevelAndHearSoundEffects
     * applies 1.1 s later.
     */
    private fun startAnimations(){
        level_progressbar.progress = lvl.text.toString().toIntOrNull()!!
        winning_rays.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))

        star.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_stars))
        star1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_stars))

        continue_btn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein))
        level100.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein))
    }

    private fun showInterstitialAd(){
        // With this win the threshold is reached: the ad is shown and the counter reset. When no ad
        // is loaded, the counter stays as it is so the next win tries again.
        if(settingsSharedPrefs.getInt("InterstitialCounter", 0 ) + 1 >= numberOfScreensBeforeInterstitial){
            if (mInterstitialAd != null) {
                // The loading dialog is shown behind the ad; onDestroy dismisses it.
                loadingDialog()
                mInterstitialAd?.show(this)

                settingsEditor.putInt("InterstitialCounter", 0)
                settingsEditor.apply()
            }
        }else{
            settingsEditor.putInt("InterstitialCounter", settingsSharedPrefs.getInt("InterstitialCounter", 0)+1)
            settingsEditor.apply()
        }
    }

    /**
     * Same counter scheme as the interstitial, but the page always opens at the threshold. With a
     * threshold of 5 and a stored 4, 4 + 1 >= 5 starts RatingPage and resets the count to 0;
     * otherwise the count goes up by one.
     */
    private fun showRatingPage(){
        val intent = Intent(this, RatingPage::class.java)

        if(settingsSharedPrefs.getInt("RatingCounter", 0) + 1 >= numberOfScreensBeforeRatingScreen){
            startActivity(intent)
            settingsEditor.putInt("RatingCounter", 0)
            settingsEditor.apply()
        }else{
            settingsEditor.putInt("RatingCounter", settingsSharedPrefs.getInt("RatingCounter", 0)+1)
            settingsEditor.apply()
        }

    }


    /**
     * Adds 4 coins at once. After 1.1 s it plays the level-up sound, checks the rating counter,
     * adds 1 to the level and saves both, so the next getWord picks the following word.
     */
    @SuppressLint("SetTextI18n")
    private fun increaseLevelAndHearSoundEffects(){


        coins.text = "${coins.text.toString().toIntOrNull()!! + 4}"
        startSound(successLevelSound)

        Handler().postDelayed({
            startSound(levelUpSound)

            showRatingPage()


            continue_btn.visibility = View.VISIBLE
            plus1.visibility = View.VISIBLE
            lvl.text = "${lvl.text.toString().toIntOrNull()!! + 1}"

            plus1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.level_up))

            saveCoinsAndLevel()
        }, 1100)
    }




    /**
     * Shows the win views, hides the toolbar controls and the enlarged picture, and disables the
     * pictures so that pictureClick can no longer run.
     */
    private fun showWinningScreenDesign(){

        val changeVisibility = CommonFunctions()
        changeVisibility.changeViewsVisibility(arrayListOf(coin_pic, correctBar, level_progressbar,
            winning_rays, winning_background, bg_win, bg_win2, level100),
            View.VISIBLE)



        changeVisibility.changeViewsVisibility(arrayListOf(share, bigPicture, coins, back0),
            View.GONE)


        down_letters.visibility = View.INVISIBLE
        main_layout.setBackgroundResource(R.drawable.bg_color)
        toolbar.setBackgroundResource(R.drawable.bg_color)
        for(picture in picViews){
            picture.setBackgroundResource(R.drawable.bg_color)
            picture.isEnabled = false
        }

        for (button in topBoxes){
            button.setBackgroundResource(R.drawable.topletters)
            button.setTextColor(Color.parseColor("#E7E7E7"))
        }

    }

    /**
     * relaunchActivity saves progress and restarts the activity before the interstitial check; any
     * exception from either step is dropped.
     */
    private fun closeWinScreen(){
        try{
            relaunchActivity()

            showInterstitialAd()


        }catch (e: Exception){

        }
    }

    /**
     * Both loads run only after MobileAds has initialized. A failed load sets the matching field
     * to null, which makes showRewardedAd show its toast. The cooldown's onFinish calls this again
     * to load new ads.
     */
    private fun loadAds(){

        MobileAds.initialize(this) {


            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, getString(R.string.interstitialAd), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }
                })


            //Rewarded Video
            RewardedAd.load(
                this,
                getString(R.string.rewardedVideo),
                adRequest,
                object : RewardedAdLoadCallback() {

                    override fun onAdLoaded(ad: RewardedAd) {
                        mRewardedAd = ad


                    }

                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        mRewardedAd = null
                    }
                })

        }


    }

    /**
     * Up to three sounds can play at once; each load returns the sound id that startSound later
     * plays.
     */
    private fun initializeSounds(){
        val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        soundPool = SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build()



        successLevelSound = soundPool.load(this, R.raw.success_level, 1)
        levelUpSound = soundPool.load(this, R.raw.levelup_count, 1)
        insertLetterSound = soundPool.load(this, R.raw.insert_letter, 1)
        removeLetterSound = soundPool.load(this, R.raw.remove_letter, 1)
        wrongWordSound = soundPool.load(this, R.raw.wrong_word, 1)
    }

    /**
     * picViews, topBoxes and downBoxes are filled with 4, 11 and 12 views. setTopBoxes and
     * getEnteredWord expect eleven answer boxes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initializeBoxes(){ // adding components to special arraylists
        val addComponent = CommonFunctions()
        addComponent.addComponentsToArray(window.decorView, applicationContext,1,4, picViews as ArrayList<Any>, "pic")

        addComponent.addComponentsToArray(window.decorView, applicationContext, 1,11, topBoxes as ArrayList<Any>, "tople")

        addComponent.addComponentsToArray(window.decorView, applicationContext, 1,12, downBoxes as ArrayList<Any>, "lett")
    }



    /**
     * Each call creates a new dialog in myDialog. updateButtons, updateCountDownText and the
     * timer's onFinish find the watch button through myDialog, so they only change the popup that
     * was opened last.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    fun showPopup(v: View){
        myDialog = Dialog(this)
        myDialog!!.setContentView(R.layout.activity_coins_page)
        val popupClose: Button? = myDialog!!.findViewById(R.id.x)
        val popupWatchBtn: Button?= myDialog!!.findViewById(R.id.watchvideo)
        val watchTxt: TextView? = myDialog!!.findViewById(R.id.watchtxt)

        popupWatchBtn?.typeface = museoBold
        watchTxt?.typeface = museoBold

        popupClose?.setOnClickListener {
            myDialog?.dismiss()
        }
        myDialog!!.setCancelable(true)

        popupWatchBtn?.setOnClickListener {
            if(!mTimerRunning){
                showRewardedAd()
            }
        }

        myDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog?.show()

    }

    /**
     * When the cooldown is not running and fewer than 1000 ms remain, it resets mTimeLeftInMillis
     * to the full duration, so the next reward starts a full countdown.
     */
    fun updateButtons() {
        val video: Button? = myDialog?.findViewById(R.id.watchvideo)

        if (mTimerRunning) {

            video?.setBackgroundResource(R.drawable.coin_button_disabled)
            video?.isEnabled = false
        } else {
            video?.isEnabled = true
            video?.setBackgroundResource(R.drawable.coins_button)
            video?.text = " Watch a Video"

            if (mTimeLeftInMillis < 1000) {
                video?.isEnabled = true
                video?.setBackgroundResource(R.drawable.coins_button)
                video?.text = " Watch a Video"
                mTimeLeftInMillis = durationBetweenRewardedVideos
            }
        }
    }

    // update time on button:
    @SuppressLint("DefaultLocale")
    fun updateCountDownText() {
        val video: Button? = myDialog?.findViewById(R.id.watchvideo)

        val minutes = (mTimeLeftInMillis / 1000).toInt() / 60
        val seconds = (mTimeLeftInMillis / 1000).toInt() % 60

        val timeLeftFormatted =
            String.format(
                Locale.getDefault(), "%02d:%02d", minutes,
                seconds
            )

        video?.text = timeLeftFormatted
    }



    /**
     * Starts the screenshot share; requestReadPermissions decides whether the capture happens now
     * or after the permission result.
     */
    fun takeScreenshot(v: View){
        requestReadPermissions()

    }

    /**
     * Stores the end time so the countdown survives a new instance: with 60000 ms left at time T,
     * mEndTime is T + 60000. Each one-second tick updates the remaining time and the popup button.
     */
    private fun startVideoTimer(){
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis
        mTimerRunning = true
        updateCountDownText()
        updateButtons()

         mCountDownTimer = object : CountDownTimer(
            mTimeLeftInMillis,
            1000
         ) {
            override fun onTick(millisUntilFinished: Long) {
                mTimeLeftInMillis = millisUntilFinished
                updateCountDownText()
                updateButtons()
             }

            override fun onFinish() {
                val video: Button? = myDialog?.findViewById(R.id.watchvideo)
                mTimerRunning = false
                video?.isEnabled = true
                video?.setBackgroundResource(R.drawable.coins_button)
                video?.text = " Watch a Video"
                // Loads ads again so that another rewarded ad can be ready when the button is
                // enabled.
                loadAds()
            }
        }.start()

    }


    /**
     * Saves coins, level and bought letters first, because the new instance reads the level from
     * preferences to choose its word. overridePendingTransition(0, 0) turns off the switch
     * animation.
     */
    private fun relaunchActivity(){
        saveCoinsAndLevel()
        saveEnteredLetters()

        // intent is the one that started this activity, so this opens a fresh instance of it and
        // this one finishes.
        startActivity(intent)
        finish()
        this.overridePendingTransition(0, 0)

    }


    fun share(sharePath: String) {

        val file = File(sharePath)
        val shareUri = Uri.fromFile(file)
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        val shareBody = getString(R.string.shareMessage)+
                "\n https://play.google.com/store/apps/details?id="+this.packageName

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // Add the URI to the Intent.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
        startActivity(sharingIntent)
    }


    /**
     * Below Android M, storage permissions are granted at install, so the screenshot is taken at
     * once.
     */
    private fun requestReadPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Permission is requested when either is missing; the result handler checks
            // grantResults[0] only.
            if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), storagePermissionCode)
            } else{
                takeScreenshot()
            }
        }else {
            takeScreenshot()
        }
    }

    /**
     * Any result other than a first grant shows a toast instead of taking the screenshot.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == storagePermissionCode){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takeScreenshot()
            }else{
                Toast.makeText(applicationContext, "Cannot access your screenshot", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Copies the decor view's drawing cache into a new bitmap before the cache is turned off. It
     * then writes a JPEG at quality 100 to a fixed name in external storage, replacing the
     * previous file each time. Any Throwable ends in the same toast.
     */
    private fun takeScreenshot(){
        try{
            val pictureName = "4imgscreenshot.jpeg"
            val imgPath = Environment.getExternalStorageDirectory().toString() + "/$pictureName"


            val rootView: View = window.decorView.rootView

            rootView.isDrawingCacheEnabled = true

            val bitmapImage: Bitmap = Bitmap.createBitmap(rootView.getDrawingCache())
            rootView.isDrawingCacheEnabled = false
            val imageFile = File(imgPath)

            val os = FileOutputStream(imageFile)
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()

            share(imageFile.path) // intent image
        } catch (e: Throwable) {
            Toast.makeText(applicationContext, "Cannot access your screenshot", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Plays at full volume on both channels with priority 1, no loop and normal speed.
     */
    private fun startSound(i: Int){
        soundPool.play(i,1F,1F,1,0,1F)
    }


    /**
     * Hidden boxes are empty, so the result holds only the word's positions; the last box's text
     * is trimmed.
     */
    private fun getEnteredWord(): String{
        return "${tople1.text}${tople2.text}${tople3.text}${tople4.text}${tople5.text}${tople6.text}" +
                "${tople7.text}${tople8.text}${tople9.text}${tople10.text}" + tople11.text.toString().trim()

    }

    /**
     * Boxes holding a player's letter still count as unbought, so coinsToLetters may pick them and
     * send their letter back down.
     */
    private fun getUnboughtTopBoxes(): ArrayList<Button>{
        val emptyBoxes = ArrayList<Button>()
        for(box in topBoxes){
            if(box.currentTextColor != Color.CYAN && box.visibility == View.VISIBLE){
                emptyBoxes.add(box)
            }
        }
        return emptyBoxes
    }

    /**
     * When the user earns the reward, theReward coins are added and a full cooldown starts. The
     * coins are saved later by onStop or by the next saveCoinsAndLevel call.
     */
    private fun showRewardedAd() {
        if (mRewardedAd != null) {
            mRewardedAd?.let { ad ->
                ad.show(this, OnUserEarnedRewardListener {
                    coins.text = "${coins.text.toString().toIntOrNull()!! + theReward}"
                    mTimeLeftInMillis = durationBetweenRewardedVideos
                    startVideoTimer()

                })
            }
        } else {
            Toast.makeText(applicationContext, "Please try again later!" , Toast.LENGTH_LONG).show()

        }
    }

}
