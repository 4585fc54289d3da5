/*
 * Runs one screen that switches between signing in and registering with Firebase email
 * authentication. The text of the R.id.have TextView acts as the mode flag: inLoginPage and the
 * register branch of its click listener swap labels and field visibility, and the login button
 * reads that same text to choose the Firebase call. Registration passes a level gate and a
 * validation chain, needs a photo from the permission, pick and crop chain of activity results,
 * then creates the account, uploads the photo to Firebase Storage and writes the profile under
 * Users/<uid>. A non-cancelable ProgressDialog from loadingDialog stays up until one of the
 * failure or download-URL callbacks dismisses it.
 */
package com.ixrino.fourimagesoneword

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data.Word
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class Login : AppCompatActivity() {
    /**
     * Shared by sign-in, sign-up and password reset; saveUserInfo and saveImageAndInfoInFirebase
     * read its currentUser to get the account that was just created.
     */
    private val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private var database: DatabaseReference =
        FirebaseDatabase.getInstance().reference
    /**
     * Captured once in onCreate. When it is non-null the login button's listener does nothing, so
     * an already signed-in user can neither sign in nor register from this screen.
     */
    private var currentUser: FirebaseUser? = null
    /**
     * Null until loadingDialog runs; the ?. calls let the failure callbacks dismiss it whether or
     * not it was created.
     */
    private var loadingProgressDialog: ProgressDialog? = null
    private var userInfoEditor: SharedPreferences.Editor? = null
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches on it and passes
     * every other code to super.
     */
    private val READIMAGE = 253
    /**
     * Request code for the crop activity, checked in onActivityResult next to pickImageCode; the
     * two must differ or a pick result would be handled as a crop.
     */
    val PIC_CROP = 1
    private val pickImageCode: Int = 123
    /**
     * String form of the layout's initial photo drawable, taken before any image is set.
     * Registration compares the current drawable's string against it to tell whether a photo was
     * chosen.
     */
    private var defaultPlayerPhotoDrawable: String? = null
    /**
     * The "UserInfo" prefs supply creatingNewAccount, Level and Coins; this screen only reads
     * them.
     */
    private var userInfoSharedPrefs: SharedPreferences? = null
    /**
     * Assigned in onCreate before the login listener is attached, so the register branch can
     * always read its id.
     */
    private lateinit var currentWord: Word

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        currentUser = mAuth.currentUser
        // Must run before any setImageBitmap call, so it records the layout's own drawable rather
        // than a cropped photo.
        defaultPlayerPhotoDrawable =
            this.findViewById<ImageView>(R.id.player_photo).drawable.toString()
        //sharedPreferences
        userInfoSharedPrefs = this.getSharedPreferences(
            "UserInfo",
            Context.MODE_PRIVATE
        )

        userInfoEditor = userInfoSharedPrefs!!.edit()
        initializeFonts()
        //Adding user profile photo
        findViewById<ImageView>(R.id.player_photo).setOnClickListener {
            // Both the photo and the add-photo icon start the same permission, pick and crop
            // chain.
            checkPermission()
        }
        findViewById<ImageView>(R.id.addPhoto).setOnClickListener {
            checkPermission()
        }
        //check if the user created an account in this device
        if (userInfoSharedPrefs?.getBoolean("creatingNewAccount", false)!!) {
            inLoginPage()
        }
        //privacy policy & terms and conditions
        val spanTxt = SpannableString(findViewById<CheckBox>(R.id.policy).text)
        val clickSpanPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse(getString(R.string.PrivacyPolicy))
                startActivity(intent)
            }

            // Blue underlined text makes both spans look like links inside the checkbox label.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = true
            }
        }
        val clickSpanTerms = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse(getString(R.string.TermsAndConditions))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = true
            }
        }
        // These are hard-coded character ranges, 14 and 18 characters long, into the checkbox
        // text. setSpan throws IndexOutOfBoundsException if that text has fewer than 46
        // characters, so editing the policy string means updating these offsets.
        spanTxt.setSpan(clickSpanPolicy, 9, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(clickSpanTerms, 28, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<CheckBox>(R.id.policy).text = spanTxt
        // Without LinkMovementMethod the ClickableSpan onClick callbacks would never fire.
        findViewById<CheckBox>(R.id.policy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.have).setOnClickListener {
            // This literal must match the text set in inLoginPage exactly; if either changes, the
            // toggle and the login button's mode check both stop working.
            if (findViewById<TextView>(R.id.have).text == "Don't have an account?") {
                if (userInfoSharedPrefs?.getBoolean("creatingNewAccount", false)!!) {
                    Toast.makeText(
                        this,
                        "You already created an account in this device",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // To register page
                    findViewById<EditText>(R.id.usernameLogin).visibility = VISIBLE
                    // Register mode shows the username, policy and add-photo views, hides
                    // forgot-password, and makes the photo clickable again after inLoginPage
                    // disabled it.
                    findViewById<Button>(R.id.login).text = "Register"
                    findViewById<TextView>(R.id.have).text =
                        "Already have an account?"
                    findViewById<CheckBox>(R.id.policy).visibility = VISIBLE
                    findViewById<ImageView>(R.id.addPhoto).visibility =
                        VISIBLE
                    findViewById<TextView>(R.id.forgetPassword).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.player_photo).isClickable =
                        true
                }
            } //from register to login page
            else {
                if (userInfoSharedPrefs?.getBoolean("creatingNewAccount", false)!!) {
                    Toast.makeText(
                        this,
                        "You already created an account in this device",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    inLoginPage()
                }
            }
        }
        // Computed once from the stored Level, default 1, and not refreshed while this screen
        // stays open.
        currentWord = ConstantWords().addingWords(
            userInfoSharedPrefs!!.getInt("Level", 1),
            this
        )
        findViewById<Button>(R.id.login).setOnClickListener {
            if (currentUser == null) {
                val email =
                    findViewById<EditText>(R.id.emailLogin).text.toString()
                        .lowercase()
                        .replace(" ", "")
                val password =
                    findViewById<EditText>(R.id.passwordLogin).text.toString()
                        .lowercase().replace(" ", "")
                val username =
                    findViewById<EditText>(R.id.usernameLogin).text.toString()
                        .replace(" ", "")
                // Reads the same text flag as the have listener, so the button follows whichever
                // mode is displayed.
                val isLogin =
                    findViewById<TextView>(R.id.have).text == "Don't have an account?"
                //login
                if (isLogin) {
                    if (email.isNotEmpty()) {
                        if (password.isNotEmpty()) {
                            // Asynchronous. The Activity overload of addOnCompleteListener
                            // delivers the result on the main thread and drops the listener when
                            // the activity stops.
                            mAuth.signInWithEmailAndPassword(email, password)
                                .addOnCompleteListener(this) { task ->
                                    if (task.isSuccessful)
                                        // Login is not finished here, so it stays on the back
                                        // stack under MainPage, which receives the "ThePassword"
                                        // and "Activity"="login" extras.
                                        startActivity(
                                            Intent(
                                                this,
                                                MainPage::class.java
                                            ).also {
                                                it.putExtra(
                                                    "ThePassword",
                                                    password
                                                )
                                                it.putExtra(
                                                    "Activity",
                                                    "login"
                                                )
                                            })
                                    else Toast.makeText(
                                        this,
                                        "The password or email is wrong",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                        } else Toast.makeText(
                            this,
                            "Please enter the password",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else Toast.makeText(this, "Please enter the email", Toast.LENGTH_LONG)
                        .show()
                } //register
                else {
                    // Registration is refused while the stored level's word has an id below 20;
                    // only the levelmb toast is shown and nothing else is checked.
                    if (currentWord.id < 20) {
                        Toast.makeText(
                            this,
                            getString(R.string.levelmb),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        val profileImage =
                            findViewById<ImageView>(R.id.player_photo).drawable.toString()
                        // Checks run in a fixed order: email, password and username non-empty,
                        // username length 4 to 8 after spaces are removed, policy checked, photo
                        // changed. The first failure shows its toast and stops. For example, "ab
                        // cd" becomes "abcd" with length 4 and is accepted.
                        if (email.isNotEmpty()) {
                            if (password.isNotEmpty()) {
                                if (username.isNotEmpty()) {
                                    if (username.length in 4..8) {
                                        if (findViewById<CheckBox>(R.id.policy).isChecked) {
                                            // Fails while the photo still holds the layout's
                                            // default drawable, which is also what keeps the
                                            // BitmapDrawable cast in saveImageAndInfoInFirebase
                                            // from seeing it.
                                            if (profileImage != defaultPlayerPhotoDrawable) {
                                                Toast.makeText(
                                                    applicationContext,
                                                    "Please wait a little bit",
                                                    Toast.LENGTH_LONG
                                                ).show()
                                                // Shown before the async call. Because it cannot be
                                                // cancelled, every outcome below must dismiss it.
                                                loadingDialog()
                                                mAuth.createUserWithEmailAndPassword(
                                                    email,
                                                    password
                                                )
                                                    .addOnCompleteListener(
                                                        this
                                                    ) { task ->
                                                        if (task.isSuccessful)
                                                            // On success the dialog stays open through the
                                                            // upload and is dismissed by its callbacks.
                                                            saveImageAndInfoInFirebase()
                                                        else {
                                                            loadingProgressDialog?.dismiss()
                                                            Toast.makeText(
                                                                this,
                                                                "Something went wrong, your email or username might be used before",
                                                                Toast.LENGTH_LONG
                                                            ).show()
                                                        }
                                                    }
                                            } else Toast.makeText(
                                                this,
                                                "Please add a profile photo",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else Toast.makeText(
                                            applicationContext,
                                            "Please accept privacy policy and terms & conditions",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else Toast.makeText(
                                        applicationContext,
                                        "The username length must be between 4 and 8 letters",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else Toast.makeText(
                                    this,
                                    "Please enter your username ",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else Toast.makeText(
                                this,
                                "Please enter your password ",
                                Toast.LENGTH_LONG
                            ).show()
                        } else Toast.makeText(
                            this,
                            "Please enter your email ",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * createFromAsset throws if either font file is missing from assets, which would stop
     * onCreate.
     */
    private fun initializeFonts() {
        val museoBold = Typeface.createFromAsset(assets, "font/museo_700.otf")
        val formular = Typeface.createFromAsset(assets, "font/formular.ttf")
        findViewById<TextView>(R.id.forgetPassword).typeface = formular
        findViewById<TextView>(R.id.have).typeface = formular
        findViewById<EditText>(R.id.usernameLogin).typeface = museoBold
        findViewById<CheckBox>(R.id.policy).typeface = formular
        findViewById<EditText>(R.id.emailLogin).typeface = museoBold
        findViewById<EditText>(R.id.passwordLogin).typeface = museoBold
    }

    /**
     * Issues six independent setValue writes under Users/<uid> with no completion listeners, so a
     * failed write is not reported. Level and Coins are stored as strings, defaulting to 1 and 200
     * when absent. It reads the live field text, so the fields must still hold the values used to
     * register.
     */
    fun saveUserInfo(
        downloadURL: String
    ) {
        // This non-null assertion relies on being reached only after
        // createUserWithEmailAndPassword succeeded, which leaves a signed-in user.
        val user = mAuth.currentUser!!
        // Save user's important info in the firebase
        database.child("Users").child(user.uid).child("Username").setValue(
            findViewById<EditText>(R.id.usernameLogin).text.toString().replace(" ", "")
        )
        database.child("Users").child(user.uid).child("Level")
            .setValue(userInfoSharedPrefs!!.getInt("Level", 1).toString())
        database.child("Users").child(user.uid).child("Coins")
            .setValue(userInfoSharedPrefs!!.getInt("Coins", 200).toString())
        database.child("Users").child(user.uid).child("Email").setValue(
            findViewById<EditText>(R.id.emailLogin).text.toString().lowercase()
                .replace(" ", "")
        )
        database.child("Users").child(user.uid).child("ProfileImage").setValue(
            downloadURL.replace(" ", "")
        )
        database.child("Users").child(user.uid).child("Password").setValue(
            findViewById<EditText>(R.id.passwordLogin).text.toString().lowercase()
                .replace(" ", "")
        )
    }

    private fun saveImageAndInfoInFirebase() {
        val user = mAuth.currentUser
        // Throws if there is no user or no email; it runs only after account creation succeeded.
        val userEmail = user?.email!!
        val storageRef =
            FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example")
        // Create a child reference
        val sdf = SimpleDateFormat("ddMMyyHHmmss")
        val currentDateandTime: String = sdf.format(Date())
        // The file name is the text before '@' plus a twelve-digit ddMMyyHHmmss stamp, so
        // "sam@host" becomes "Images/sam.<stamp>.jpg".
        val imagesRef =
            storageRef.child("Images/${userEmail.split("@")[0]}.$currentDateandTime.jpg")
        findViewById<ImageView>(R.id.player_photo).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.player_photo).buildDrawingCache()
        // The cast holds because a passing registration means the photo came from setImageBitmap
        // after cropping, which installs a BitmapDrawable.
        val bitmap =
            (findViewById<ImageView>(R.id.player_photo).drawable as BitmapDrawable).bitmap
        val baos = ByteArrayOutputStream()
        // Compresses at JPEG quality 100 into memory; putBytes then uploads the whole array in one
        // task.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val uploadTask = imagesRef.putBytes(data)
        // There are two stages, the upload and then the download-URL lookup; a failure in either
        // one dismisses the dialog and shows the same toast.
        uploadTask.addOnFailureListener {
            // Handle unsuccessful uploads
            loadingProgressDialog?.dismiss()
            Toast.makeText(
                this,
                "Fail to upload",
                Toast.LENGTH_LONG
            ).show()
        }.addOnSuccessListener {
            //Get the download url of the uploaded image
            imagesRef.downloadUrl.addOnSuccessListener { downloadUri ->
                loadingProgressDialog?.dismiss()

                //Save user's important info in the firebase
                startActivity(Intent(this, MainActivity::class.java))
                // Runs after MainActivity is started, but Login is not finished, so its text
                // fields are still readable here.
                saveUserInfo(
                    downloadUri.toString()
                )
            }.addOnFailureListener {
                loadingProgressDialog?.dismiss()
                Toast.makeText(this, "Fail to upload", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Skipping super keeps Login alive; each back press starts another MainPage instead of
     * leaving.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@Login, MainPage::class.java))
    }

    private fun checkPermission() {
        // Below API 23, permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Returns without picking; the flow resumes in onRequestPermissionsResult only if
                // the user grants access.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READIMAGE)
                return
            }
        }
        loadImage()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // an interrupted request delivers empty results
            READIMAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loadImage()
            else
                Toast.makeText(applicationContext, "Cannot access your images", Toast.LENGTH_LONG)
                    .show()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Catching Exception also covers ActivityNotFoundException when no app handles ACTION_PICK for
     * external images.
     */
    private fun loadImage() {
        try {
            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(i, pickImageCode)
        } catch (e: Exception) {
            Toast.makeText(this, "Your device doesn't support picking images", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Handles the two stages in turn: the pick result starts a crop, and the crop result sets the
     * photo. A null intent or a non-OK result, as when the user backs out, leaves the photo
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickImageCode && data != null && resultCode == Activity.RESULT_OK) {
            val selectedImage = data.data
            val filePath = arrayOf(MediaStore.Images.Media.DATA)
            // Throws if the resolver returns no cursor for the picked Uri.
            val cursor =
                contentResolver.query(selectedImage!!, filePath, null, null, null)!!
            cursor.moveToFirst()
            cursor.close()
            // The photo changes only after the crop returns, not when the image is picked.
            performCrop(selectedImage)

        }
        // With return-data set, the crop activity puts the bitmap in the "data" extra instead of
        // returning a Uri.
        if (requestCode == PIC_CROP && data != null && resultCode == Activity.RESULT_OK) {
            //get the returned data
            val extras = data.extras
            //get the cropped bitmap
            val thePic = extras!!.getParcelable<Bitmap>("data")
            //display the returned cropped image
            findViewById<ImageView>(R.id.player_photo).setImageBitmap(thePic)
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 200 by 200 pixels and handles the result under PIC_CROP
     * in onActivityResult.
     */
    private fun performCrop(picUri: Uri) {
        // take care of exceptions
        try {
            //call the standard crop action intent (the user device may not support it)
            val cropIntent = Intent("com.android.camera.action.CROP")
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*")
            //set crop properties
            cropIntent.putExtra("crop", true)
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1)
            cropIntent.putExtra("aspectY", 1)
            //indicate output X and Y
            cropIntent.putExtra("outputX", 200)
            cropIntent.putExtra("outputY", 200)
            //retrieve data on return
            cropIntent.putExtra("return-data", true)
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP)
        }
        //respond to users whose devices do not support the crop action
        catch (anfe: ActivityNotFoundException) {
            //display an error message
            val errorMessage = "Whoops - your device doesn't support the crop action!"
            // Only a missing crop activity is caught; the photo keeps its previous image.
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Restores login mode and writes the flag text that the have and login listeners compare
     * against. It also hides add-photo and disables the photo, so no image can be picked in this
     * mode.
     */
    fun inLoginPage() {
        findViewById<TextView>(R.id.have).text = "Don't have an account?"
        findViewById<EditText>(R.id.usernameLogin).visibility = View.GONE
        findViewById<Button>(R.id.login).text = "Login"
        findViewById<ImageView>(R.id.addPhoto).visibility = View.GONE
        findViewById<TextView>(R.id.forgetPassword).visibility = VISIBLE
        findViewById<CheckBox>(R.id.policy).visibility = View.GONE
        findViewById<ImageView>(R.id.player_photo).isClickable = false
    }

    /**
     * Not called in this class; its View parameter lets it serve as a click handler bound from a
     * layout.
     */
    fun resetPassword(v: View) {
        val resetmail = EditText(v.context)
        val checkmail = AlertDialog.Builder(this@Login).create()
        checkmail.setTitle("Reset Password?")
        checkmail.setMessage("Enter your email to receive the reset link")
        checkmail.setView(resetmail)
        // Normalizes the typed email the same way as sign-in, then reports success or failure of
        // sendPasswordResetEmail with a short toast.
        checkmail.setButton("Yes") { dialog, which ->
            val newmail = resetmail.text.toString().lowercase().replace(" ", "")
            mAuth.sendPasswordResetEmail(newmail).addOnSuccessListener {
                Toast.makeText(
                    applicationContext,
                    "Done! The reset link was sent to your email.",
                    Toast.LENGTH_SHORT
                ).show()
            }.addOnFailureListener {
                Toast.makeText(
                    applicationContext,
                    "Error! This email doesn't exist : " + newmail,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // The negative button only closes the dialog; no reset is sent.
        checkmail.setButton2("No") { dialog, which -> checkmail.dismiss() }
        checkmail.show()
    }

    /**
     * Creates a new dialog on each call and replaces the field. It cannot be cancelled, so back
     * cannot close it mid sign-up. The custom layout is set after show, and the transparent window
     * background leaves only that layout visible.
     */
    private fun loadingDialog() {
        loadingProgressDialog = ProgressDialog(this)
        loadingProgressDialog?.show()
        loadingProgressDialog?.setCancelable(false)
        loadingProgressDialog?.setContentView(R.layout.loading_progress_dialog)
        loadingProgressDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
