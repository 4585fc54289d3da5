/*
 * Lets the signed-in user change either their username and profile picture or their password,
 * chosen by the "PasswordKey" extra ("No" for the first, "Yes" for the second). The current
 * picture is loaded with Glide, and the string form of the drawable it delivers is kept so that,
 * on save, comparing it with the drawable now shown tells whether a new picture was picked.
 * Picking runs from checkPermission, through the permission result and the gallery picker, into
 * performCrop, and ends in onActivityResult, which puts the cropped bitmap in the ImageView. A
 * changed picture deletes the old Storage object and then calls saveImageInFirebase, which uploads
 * a JPEG and stores its download URL under Users/uid/ProfileImage. A password change updates
 * Firebase Auth first and only then the database, and every exit returns to AccountSettings.
 */
package com.ixrino.fourimagesoneword

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

import kotlinx.android.synthetic.main.activity_edit_profile_settings.*

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class EditProfileSettings : AppCompatActivity() {

    /**
     * Created in onCreate, shown by loadingDialog and dismissed by the async callbacks of both
     * save paths.
     */
    var loadingProgressDialog: ProgressDialog? = null
    /**
     * Holds a drawable's Object.toString form, which carries an identity hash, so two different
     * drawable objects give different strings.
     */
    var pictureDrawable: String? = null

    /**
     * Read once when the activity is built; if nobody is signed in it is null and the !! uses in
     * the save handler throw.
     */
    private val mAuth = FirebaseAuth.getInstance()
    val database = FirebaseDatabase.getInstance().reference
    private val currentUser = mAuth.currentUser

    /**
     * Three request codes: permission (READIMAGE), gallery pick and crop; onActivityResult and
     * onRequestPermissionsResult tell results apart only by these, so they must stay distinct.
     */
    val READIMAGE = 253
    private val pickImageCode = 123
    private val PICCROP = 1

    @SuppressLint("Recycle")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile_settings)

        //assign the functions to the buttons
        back0.setOnClickListener { onBackPressed() }

        //initialization
        loadingProgressDialog = ProgressDialog(this)
        initializeFonts()

        //read the intent extras
        val imageURL = intent.getStringExtra("ImageURL")
        val usernameBundle = intent.getStringExtra("Username")
        val passwordBundle = intent.getStringExtra("PasswordKey")
        // Set only on the "Yes" path; otherwise it stays null and the old-password comparison can
        // never match.
        var theOldPasswordBundle: String? = null

        //assign the data to the EditText
        usernameLoginEdit.text = usernameBundle?.toEditable()

        //set the profile image, and keep the drawable it shows once loaded
        Glide.with(applicationContext).load(imageURL).listener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on with its normal failure handling in the view.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide still place the resource in ProfileImageEE, so the
                // recorded drawable is the one the view shows.
                pictureDrawable = resource.toString()
                return false
            }
        }).into(ProfileImageEE)
        // Runs right after the load is started, before Glide finishes, so it records whatever is
        // in the view at that moment (possibly null); a successful load later overwrites it in the
        // listener.
        pictureDrawable = ProfileImageEE.drawable?.toString()


        //load image from gallery, check permission and warn the user
        imageEdit.setOnClickListener { checkPermission() }


        //show only the fields for the chosen edit
        if (passwordBundle == "No"){
            newPassLayout.visibility = View.GONE
            oldPassLayout.visibility = View.GONE
            forgetPassword11.visibility = View.GONE
        }

        else if (passwordBundle == "Yes"){
            imageEdit.visibility = View.GONE
            usernameLayout.visibility = View.GONE
            theOldPasswordBundle = intent.getStringExtra("TheOldPassword")
        }

        //save the changes
        saveNew2.setOnClickListener {
            if (passwordBundle == "No"){
                //check the new username is between the required length
                if (usernameLoginEdit.text.length in 4..8){

                    //setup a loading dialog
                    loadingDialog()

                    //save the drawable in its string
                    val drawableLink = ProfileImageEE.drawable?.toString()

                    //if the username only that will change
                    database.child("Users").child(currentUser!!.uid).child("Username").setValue(usernameLoginEdit.text.toString())


                    // Equal strings mean the view still holds the drawable Glide delivered; a
                    // cropped pick replaces it through setImageBitmap with a new drawable whose
                    // string differs, sending control to the upload branch.
                    if (pictureDrawable == drawableLink){
                        loadingProgressDialog?.dismiss()
                        Toast.makeText(this, "Done! The username was changed.", Toast.LENGTH_LONG).show()
                        onBackPressed()
                    }

                    else {

                        //set up firebase Storage
                        val oldImage = imageURL?.let { FirebaseStorage.getInstance().getReferenceFromUrl(it) }

                        //delete the old image, if there is one
                        loadingDialog()
                        (oldImage?.delete() ?: Tasks.forResult(null))
                            .addOnFailureListener {
                                loadingProgressDialog?.dismiss()
                                Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
                            }.addOnSuccessListener {
                                saveImageInFirebase ()

                            }
                    }

                }
                else {
                    Toast.makeText(applicationContext, "The username length must be between 4 and 8 letters", Toast.LENGTH_LONG).show()

                }
            }

            else if (passwordBundle == "Yes"){

                //get the sizes and set not spaces
                val enteredOldPassword = oldPassword.text.toString().lowercase().replace(" ", "")
                val enteredNewPassword = newPassword.text.toString().lowercase().replace(" ", "")

                //update the new password
                if (enteredOldPassword.length in 4..13 && enteredNewPassword.length in 4..13){
                    //check if the old password is correct
                    if (enteredOldPassword == theOldPasswordBundle){

                        //save the new password once the sign-in password has changed
                        currentUser!!.updatePassword(enteredNewPassword).addOnSuccessListener {
                            database.child("Users").child(currentUser!!.uid).child("Password").setValue(enteredNewPassword)

                            Toast.makeText(applicationContext, "Done! The new password was saved.", Toast.LENGTH_LONG).show()
                            startActivity(Intent(this, AccountSettings::class.java))
                            loadingProgressDialog?.dismiss()
                        }.addOnFailureListener {
                            Toast.makeText(applicationContext, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
                        }

                    }

                    else {
                        Toast.makeText(applicationContext, "The current password is wrong", Toast.LENGTH_LONG).show()
                    }
                }
                else {
                    Toast.makeText(applicationContext, "The password length must be between 4 and 14 letters", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    //convert the string to an Editable
    private fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

    //initialize the fonts
    private fun initializeFonts(){
        // createFromAsset throws if either font file is absent from assets.
        val museoBold = Typeface.createFromAsset(this.assets, "font/museo_700.otf")
        val formular = Typeface.createFromAsset(this.assets, "font/formular.ttf")
        saveNew2.typeface = museoBold
        usernameLoginEdit.typeface = formular
        oldPassword.typeface = formular
        newPassword.typeface = formular
        forgetPassword11.typeface = formular
    }


    /**
     * Needs a signed-in user with an email and a BitmapDrawable in ProfileImageEE; a failure of
     * any of these inside the try ends in the "Please add a profile image" toast, while errors
     * raised later in the upload callbacks are outside it.
     */
    fun saveImageInFirebase (){
        /// Get the data from an ImageView as bytes
        try {
            //get the email of the current user
            val user = mAuth.currentUser!!
            val emailUser = user.email

            //set up firebase storage
            val storage = FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-storage-bucket.example")

            //find a location for the image
            val formatter = SimpleDateFormat("ddMMyyHHmmss")
            val filename = emailUser!!.split("@")[0] + "." + formatter.format(Date()) + ".jpg"
            val storageReference = storage.child("Images/$filename")


            ProfileImageEE.isDrawingCacheEnabled = true
            ProfileImageEE.buildDrawingCache()
            // The cast throws ClassCastException when the view holds another drawable type, which
            // the catch below turns into the toast.
            val bitmap = (ProfileImageEE.drawable as BitmapDrawable).bitmap
            val baos = ByteArrayOutputStream()
            // Quality 100 is the highest JPEG setting; the bytes are kept in memory and sent with
            // putBytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val data = baos.toByteArray()


            // Upload the data to firebase
            val uploadTask = storageReference.putBytes(data)
            uploadTask.addOnFailureListener {
                loadingProgressDialog?.dismiss()
                Toast.makeText(this, "Fail to upload", Toast.LENGTH_LONG).show()

            }.addOnSuccessListener {

                // change the link of profile image in database
                storageReference.downloadUrl.addOnSuccessListener {
                    loadingProgressDialog?.dismiss()

                    database.child("Users").child(user.uid).child("ProfileImage").setValue(it.toString())
                    // The activity is finished before AccountSettings starts, so returning from
                    // there does not come back here.
                    finish()
                    startActivity(Intent(applicationContext, AccountSettings::class.java))
                    Toast.makeText(applicationContext, "Done! The new information was saved", Toast.LENGTH_LONG).show()
                }
            }
        }

        catch (e: Exception){
            loadingProgressDialog?.dismiss()
            Toast.makeText(this, "Please add a profile image", Toast.LENGTH_LONG).show()
        }

    }

    //check the storage permission, then load an image
    @RequiresApi(Build.VERSION_CODES.M)
    fun checkPermission(){
        // Runtime permission checks apply from Marshmallow on; older devices grant storage access
        // at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READIMAGE)
            }
            else{
                loadImage()
            }
        }else{
            loadImage()
        }

    }

    //permission request
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode){
            READIMAGE -> {
                // An empty result array, as when the request is interrupted, is treated like a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImage()
                }
                else {
                    Toast.makeText(applicationContext, "Cannot access your images", Toast.LENGTH_LONG).show()
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    //load image from gallery
    private fun loadImage(){
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, pickImageCode)
    }


    //called when the picker or the crop activity returns a result
    public override fun onActivityResult(requestCode: Int, resultCode: Int, imageData: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageData)
        // A cancelled picker returns no data or a result other than OK, and both are ignored here.
        if (requestCode == pickImageCode && imageData != null && resultCode == Activity.RESULT_OK){

            //get the image Uri
            val selectedImagePath = imageData.data

            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor = contentResolver.query(selectedImagePath!!, filePathColumn, null, null, null)!!
            cursor.moveToFirst()
            cursor.close()
            performCrop(selectedImagePath)
        }
        // The cropped image comes back as a small Bitmap in the "data" extra because the crop was
        // started with return-data set to true.
        if (requestCode == PICCROP && imageData != null && resultCode == Activity.RESULT_OK){
            //get the returned data
            val extras = imageData.extras
            //get the cropped bitmap
            val thePic = extras!!.getParcelable<Bitmap>("data")
            ProfileImageEE.setImageBitmap(thePic)
        }
    }



    private fun performCrop(picUri: Uri){
        try {
            // Uses an implicit crop action; if no installed app handles it, startActivityForResult
            // throws ActivityNotFoundException, caught below.
            val cropIntent = Intent("com.android.camera.action.CROP")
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
            startActivityForResult(cropIntent, PICCROP)
        }
        //respond to users whose devices do not support the crop action
        catch (anfe: ActivityNotFoundException) {
            //display an error message
            val errorMessage = "Whoops - your device doesn't support the crop action!"
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    //customize the back button of the phone and navigation bar combined
    override fun onBackPressed() {
        // Back always ends this activity and opens AccountSettings, whatever screen came before.
        finish()
        startActivity(Intent(this, AccountSettings::class.java))
    }

    /**
     * Made non-cancelable so the user cannot dismiss it during a save, with a transparent window
     * background so only the custom layout shows.
     */
    fun loadingDialog(){
        loadingProgressDialog?.setCancelable(false)
        loadingProgressDialog?.setContentView(R.layout.loading_progress_dialog)
        loadingProgressDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        loadingProgressDialog?.show()
    }

    /**
     * Takes a View so it can act as a click handler, and uses that view's context to build the
     * email field.
     */
    fun resetPassword (v: View){
        val resetPass = EditText(v.context)

        val passwordResetFunction = AlertDialog.Builder(this).create()
        passwordResetFunction.setTitle("Reset Password?")
        passwordResetFunction.setMessage("Enter your email to receive the reset link")
        passwordResetFunction.setView(resetPass)

        passwordResetFunction.setButton(AlertDialog.BUTTON_POSITIVE,"Yes", {
                _, _ ->

            val email = resetPass.text.toString().lowercase().replace(" ", "")

            // Any failure, not only an unknown address, shows the "doesn't exist" toast with the
            // entered email.
            mAuth.sendPasswordResetEmail(email).addOnSuccessListener {
                Toast.makeText(applicationContext,"Done! The reset link was sent to your email.", Toast.LENGTH_SHORT).show()
            }.addOnFailureListener {
                Toast.makeText(applicationContext,"Error! This email doesn't exist : $email", Toast.LENGTH_SHORT).show()

            }
        })

        passwordResetFunction.setButton(AlertDialog.BUTTON_NEGATIVE,"No", {
                _, _ ->
            //cancel the dialog
            passwordResetFunction.dismiss()
        })
        passwordResetFunction.show()
    }

}
