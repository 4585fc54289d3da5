/*
 * Shows the account settings screen as a list of five rows, and routes each tapped row to profile
 * editing, password editing, an email intent, logout or account deletion. onCreate reads the
 * profile image and username from the realtime database under the current user's uid and keeps
 * them in imageURL and usernameText. The navigation methods later pass those fields on as intent
 * extras. One progress dialog is shared: it is shown on arrival from MainPage and during deletion,
 * and the database and task callbacks dismiss it. The "UserInfo" preferences editor is opened once
 * in onCreate and written again by logout and deletion.
 */
package com.ixrino.fourimagesoneword

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data.SettingsRow
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

class AccountSettings : AppCompatActivity() {
    private val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    internal var database = FirebaseDatabase.getInstance().reference
    /**
     * Both preference fields are assigned only in onCreate, and logout and areYouSureDialog use
     * the editor with !!, so those methods depend on onCreate having run.
     */
    private var userInfoSharedPrefs: SharedPreferences? = null
    var userInfoEditor: SharedPreferences.Editor? = null
    /**
     * Row headers here must match the strings in the when in getView exactly, or a tapped row does
     * nothing.
     */
    private val listSettingAdapter: ArrayList<SettingsRow> = ArrayList()
    /**
     * Captured once when the activity is constructed; every database path uses its uid with !!, so
     * this screen requires a signed-in user.
     */
    val currentUser = mAuth.currentUser
    private var adapter: MySettingsAdapter? = null
    var loadingProgressDialog: ProgressDialog? = null
    /**
     * Updated on every row tap from the ProfileImage node, so navigation and deletion use the
     * latest stored value.
     */
    var imageURL: String? = null
    private var usernameText: String? = null
    var emailText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)

        userInfoSharedPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE)
        userInfoEditor = userInfoSharedPrefs!!.edit()

        listSettingAdapter.add(SettingsRow("Profile Settings", "Update and modify your profile"))
        listSettingAdapter.add(SettingsRow("Privacy", "Change your password"))
        listSettingAdapter.add(SettingsRow("Report for a problem", "If there is any problem that is bothering you, please tell us"))
        listSettingAdapter.add(SettingsRow("Logout", "Logout of your account"))
        listSettingAdapter.add(SettingsRow("Delete account", "Delete your account, you'll lose all your data"))

        loadingProgressDialog = ProgressDialog(this)

        // The spinner is shown only when the launching intent carries "Activity" = "MainPage"; the
        // ProfileImage callback below dismisses it.
        if (intent.getStringExtra("Activity") == "MainPage") {
            loadingDialog()
        }


        adapter = MySettingsAdapter(this, listSettingAdapter)
        val listOfSettings = findViewById<ListView>(R.id.listOfSettings)
        listOfSettings.adapter = adapter

        val museoTypeFace = Typeface.createFromAsset(this.assets, "font/museo_700.otf")
        findViewById<TextView>(R.id.usernameTT).typeface = museoTypeFace
        // A single read with no live updates; if the node is missing, value is null and toString()
        // yields the text "null", which is what Glide is given.
        database.child("Users").child(currentUser!!.uid).child("ProfileImage").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                imageURL = dataSnapshot.value.toString()
                Glide.with(applicationContext).load(imageURL).into(findViewById<ImageView>(R.id.ProfileImage))
                // Dismissal is scheduled 1500 ms after the Glide request is issued, not after the
                // image has actually drawn.
                Handler().postDelayed({ loadingProgressDialog?.dismiss() }, 1500)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                loadingProgressDialog?.dismiss()
            }
        })
        // The username read is independent of the spinner; on cancellation the header text stays
        // as the layout defines it.
        database.child("Users").child(currentUser!!.uid).child("Username").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                usernameText = dataSnapshot.value.toString()
                findViewById<TextView>(R.id.usernameTT).text = usernameText
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })

        // Kept for re-authentication during deletion, where it is used with !!.
        emailText = currentUser!!.email
    }

    /**
     * Finishes and starts MainPage rather than returning to the previous activity; the back button
     * does the same.
     */
    fun back(v: View) {
        finish()
        startActivity(Intent(this, MainPage::class.java))
    }

    override fun onBackPressed() {
        finish()
        startActivity(Intent(this, MainPage::class.java))
    }

    /**
     * Inner class so its click handlers can reach database, currentUser, imageURL and the
     * activity's navigation methods.
     */
    inner class MySettingsAdapter(var context: Context, private val listSettingRow: ArrayList<SettingsRow>) : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new row view is inflated on every call; convertView is never reused.
            @SuppressLint("ViewHolder", "InflateParams") val columns = layoutInflater.inflate(R.layout.account_settings_ticket, null)
            val row = listSettingRow[position]

            val formular = Typeface.createFromAsset(assets, "font/formular.ttf")
            columns.findViewById<TextView>(R.id.header).typeface = formular
            columns.findViewById<TextView>(R.id.description).typeface = formular
            columns.findViewById<TextView>(R.id.header).text = row.header
            columns.findViewById<TextView>(R.id.description).text = row.description

            val clickArea = columns.findViewById<LinearLayout>(R.id.clickable_area)
            // Each tap re-reads ProfileImage using ?.toString(), so a missing node leaves imageURL
            // null rather than "null". areYouSureDialog relies on null to skip the storage delete.
            clickArea.setOnClickListener {
                database.child("Users").child(currentUser!!.uid).child("ProfileImage").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        imageURL = dataSnapshot.value?.toString()


                        // The branch is chosen by the row's header text, e.g. tapping the fourth
                        // row ("Logout") calls logout() once the read returns.
                        when (row.header) {
                            "Profile Settings" -> profileSettings()
                            "Privacy" -> privacy(dataSnapshot)
                            "Report for a problem" -> {
                                val intent = Intent(Intent.ACTION_SEND)
                                // The contact address comes from the string resource, prefixed
                                // with "mailto: ".
                                intent.setDataAndType(Uri.parse("mailto: " + getString(R.string.contactEmail)), "text/plain")
                                startActivity(intent)
                            }
                            "Logout" -> logout()
                            "Delete account" -> areYouSureDialog()
                        }
                    }

                    // If the read is cancelled, the tap has no effect.
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })

            }
            adapter!!.notifyDataSetChanged()
            return columns
        }

        override fun getItem(position: Int): Any {
            return listSettingRow[position]
        }

        override fun getCount(): Int {
            return listSettingRow.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

    }

    /**
     * Opens the same screen as privacy(), but with PasswordKey "No" and the username, and this
     * activity finishes first.
     */
    fun profileSettings() {

        val profileSettingsIntent = Intent(applicationContext, EditProfileSettings::class.java)
        finish()
        profileSettingsIntent.putExtra("ImageURL", imageURL)
        profileSettingsIntent.putExtra("Username", usernameText)
        profileSettingsIntent.putExtra("PasswordKey", "No")
        startActivity(profileSettingsIntent)
    }

    fun privacy(dataSnapshot: DataSnapshot) {
        val privacySettingsIntent = Intent(applicationContext, EditProfileSettings::class.java)
        // Overwrites imageURL from the snapshot read at tap time, using plain toString().
        imageURL = dataSnapshot.value.toString()
        privacySettingsIntent.putExtra("ImageURL", imageURL)
        privacySettingsIntent.putExtra("PasswordKey", "Yes")
        // The edit screen starts only after the stored Password value arrives, which is passed as
        // TheOldPassword. This activity stays open here, unlike in profileSettings.
        database.child("Users").child(currentUser!!.uid).child("Password").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val password = dataSnapshot.value.toString()
                privacySettingsIntent.putExtra("TheOldPassword", password)
                startActivity(privacySettingsIntent)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Toast.makeText(this@AccountSettings, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Resets local progress to level 1 and 200 coins and sets creatingNewAccount to true before
     * signing out. MainPage is started without finishing this activity.
     */
    fun logout() {
        userInfoEditor!!.putInt("Level", 1)
        userInfoEditor!!.putInt("Coins", 200)
        userInfoEditor!!.putBoolean("creatingNewAccount", true)
        userInfoEditor!!.apply()
        FirebaseAuth.getInstance().signOut()

        startActivity(Intent(applicationContext, MainPage::class.java))
    }

    fun areYouSureDialog() {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Deleting account")
        alertDialog.setMessage("Are you sure that you want to delete your account?")

        // Deletion runs as a chain. First the storage image is deleted, then the stored password
        // is read, the user re-authenticates, and the auth account is deleted. Only after that are
        // the database node removed and the preferences reset. A storage failure stops the chain
        // at the failure listener.
        alertDialog.setButton("Yes") { _, _ ->
            loadingDialog()

            // An account with no stored image has none to delete.
            (imageURL?.let { FirebaseStorage.getInstance().getReferenceFromUrl(it).delete() } ?: Tasks.forResult(null)).addOnSuccessListener {
                database.child("Users").child(currentUser!!.uid).child("Password").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // Re-authenticate with the stored password, then delete the account
                        val theUsersPassword = dataSnapshot.value.toString()
                        val credential = EmailAuthProvider.getCredential(emailText!!, theUsersPassword)
                        // delete() runs when re-authentication completes, whether or not it
                        // succeeded. Any rejection surfaces as an unsuccessful delete task in the
                        // else branch.
                        currentUser!!.reauthenticate(credential).addOnCompleteListener {
                            currentUser!!.delete().addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    FirebaseAuth.getInstance().signOut()
                                    // currentUser is the property captured at construction, so its
                                    // uid is still readable after signOut.
                                    database.child("Users").child(currentUser!!.uid).removeValue()

                                    // Unlike logout, creatingNewAccount is set to false here,
                                    // while level and coins are reset to the same 1 and 200.
                                    userInfoEditor!!.putBoolean("creatingNewAccount", false)
                                    userInfoEditor!!.putInt("Level", 1)
                                    userInfoEditor!!.putInt("Coins", 200)
                                    userInfoEditor!!.apply()
                                    loadingProgressDialog?.dismiss()

                                    startActivity(Intent(applicationContext, MainPage::class.java))

                                } else {
                                    loadingProgressDialog?.dismiss()
                                    Toast.makeText(this@AccountSettings, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
                                }
                            }


                        }

                    }

                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })


            }.addOnFailureListener {
                loadingProgressDialog?.dismiss()
                Toast.makeText(this@AccountSettings, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
            }


        }
        alertDialog.setButton2("No") { _, _ -> alertDialog.dismiss() }
        alertDialog.show()

    }

    /**
     * Made non-cancelable so the user cannot dismiss it mid-operation. The transparent window
     * background leaves only the custom loading layout visible. window!! assumes the dialog has a
     * window once shown.
     */
    private fun loadingDialog() {
        loadingProgressDialog?.show()
        loadingProgressDialog?.setCancelable(false)
        loadingProgressDialog?.setContentView(R.layout.loading_progress_dialog)
        loadingProgressDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
