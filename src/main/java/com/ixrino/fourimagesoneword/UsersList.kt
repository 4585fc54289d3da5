/*
 * Shows a leaderboard of players read from the "Users" node of a Firebase Realtime Database in a
 * ListView. Every change to that node makes loadUsers rebuild the shared listPlayers list and
 * refresh MyPlayersAdapter, whose getView builds one row per entry. A row shows a name, a level,
 * level-based stars and a profile image loaded with Glide. The row matching the signed-in user's
 * email gets " (You)" appended to its name. The listener added in onCreate is removed in
 * onDestroy.
 */
package com.ixrino.fourimagesoneword

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.rows.PlayersRow
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class UsersList : AppCompatActivity() {
    private var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private var myRef: DatabaseReference = database.reference
    private val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    var listPlayers: ArrayList<PlayersRow> = ArrayList()
    var adapter: MyPlayersAdapter? = null
    private var usersListener: ValueEventListener? = null
    /**
     * loadUsers runs before initializeTheAdapter, yet onDataChange dereferences adapter with !!,
     * so adapter must be assigned before the first data callback arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_list)
        loadUsers()
        initializeTheAdapter()
        initializeFonts()

    }

    private fun initializeTheAdapter() {
        adapter = MyPlayersAdapter(this)
        findViewById<ListView>(R.id.players_list).adapter = adapter
    }

    private fun initializeFonts() {
        val museoScore = Typeface.createFromAsset(assets, "font/museo_monodigits_900.otf")
        val museoBold = Typeface.createFromAsset(assets, "font/museo_700.otf")
        findViewById<TextView>(R.id.leader).typeface = museoScore
        findViewById<TextView>(R.id.how_header).typeface = museoScore
        findViewById<TextView>(R.id.how_text).typeface = museoBold
    }

    /**
     * The returned listener is kept in usersListener so that onDestroy can detach it from the same
     * "Users" path.
     */
    private fun loadUsers() {
        usersListener = myRef.child("Users").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node or a value that is not a map is treated as an empty map, so the
                // list then holds only the built-in entry.
                val value = dataSnapshot.value as? HashMap<*, *> ?: HashMap<Any, Any>()
                // Each snapshot holds the full node, so the list is rebuilt from scratch rather
                // than merged, which avoids duplicate rows.
                listPlayers.clear()
                // Built-in entry listed alongside the registered players
                listPlayers.add(PlayersRow("TopPlayer", 200, "https://i.imgur.com/wwM0I27.png", "None"))
                for (key in value.keys) {
                    val singleUser = value[key] as? HashMap<*, *>
                    val name = singleUser?.get("Username") as? String
                    // Level is stringified and then parsed, so a stored number or a numeric string
                    // such as "42" both give an Int, while a value like "4.5" gives null.
                    val lvl = singleUser?.get("Level")?.toString()
                    val level = lvl?.toIntOrNull()
                    val image = singleUser?.get("ProfileImage") as? String
                    val email = singleUser?.get("Email") as? String
                    // A user missing any of the four fields, or with a non-integer level, is left
                    // off the list.
                    if (name != null && level != null && image != null && email != null) {
                        listPlayers.add(PlayersRow(name, level, image, email))
                    }
                    // The ordering comes from PlayersRow's own comparison, and the built-in entry
                    // is sorted together with the players.
                    listPlayers.sort()
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal, the listener would keep calling into this activity and its adapter
        // after it is gone.
        usersListener?.let { myRef.child("Users").removeEventListener(it) }
    }

    /**
     * Back navigation closes this screen and explicitly opens MainPage instead of relying on the
     * back stack.
     */
    override fun onBackPressed() {
        finish()
        startActivity(Intent(applicationContext, MainPage::class.java))
    }

    /**
     * Toggles the card between VISIBLE and GONE; if it is INVISIBLE, neither branch matches and
     * nothing changes.
     */
    fun displayPopupWindow(view: View) {
        if (findViewById<CardView>(R.id.how_cardView).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.how_cardView).visibility = View.GONE
        } else if (findViewById<CardView>(R.id.how_cardView).visibility == View.GONE) {
            findViewById<CardView>(R.id.how_cardView).visibility = View.VISIBLE
        }
    }

    /**
     * An inner class, so it reads the activity's listPlayers, assets, layoutInflater and mAuth
     * directly; getCount and getItem index that same list.
     */
    inner class MyPlayersAdapter(context: Context) : BaseAdapter() {
        var context: Context? = context

        /**
         * A new row is inflated on every call and convertView is not reused, so each row starts
         * from the layout's default star state.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val player = listPlayers[position]
            val museoBold = Typeface.createFromAsset(assets, "font/museo_700.otf")
            val myView = layoutInflater.inflate(R.layout.player_leaderboard_ticket, null)
            val museoScore = Typeface.createFromAsset(assets, "font/museo_monodigits_900.otf")
            val user = mAuth.currentUser
            myView.findViewById<TextView>(R.id.playersusername).typeface = museoBold
            myView.findViewById<TextView>(R.id.playersLevel).typeface = museoScore
            myView.findViewById<TextView>(R.id.lvlText).typeface = museoBold
            // The email comparison ignores case, and the contains check stops " (You)" being added
            // again, since getView runs repeatedly for the same PlayersRow. The change is written
            // into the list entry itself.
            if (user != null) {
                if (player.email.equals(user.email.toString(), ignoreCase = true)) {
                    if (!player.username.contains("(You)")) {
                        player.username = "${player.username} (You)"
                    }
                }
            }
            // Branches run from the highest level down, so the first threshold met decides. For
            // example, level 70 fails 100 and 80, then meets 65, so star1 and star2 are tinted
            // gold and shown.
            if (player.level >= 100) {
                val colorFade = context!!.resources.getColor(R.color.lightBlue)
                myView.findViewById<ImageView>(R.id.star1).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star2).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star3).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star3).visibility = View.VISIBLE
            } else if (player.level >= 80) {
                val colorFade = context!!.resources.getColor(R.color.gold)
                myView.findViewById<ImageView>(R.id.star1).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star2).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star3).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star3).visibility = View.VISIBLE
            } else if (player.level >= 65) {
                val colorFade = context!!.resources.getColor(R.color.gold)
                myView.findViewById<ImageView>(R.id.star1).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star2).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.VISIBLE
            } else if (player.level >= 55) {
                val colorFade = context!!.resources.getColor(R.color.gold)
                myView.findViewById<ImageView>(R.id.star1).setColorFilter(colorFade, PorterDuff.Mode.SRC_IN)
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.GONE
                myView.findViewById<ImageView>(R.id.star3).visibility = View.GONE
            } else if (player.level >= 45) {
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star3).visibility = View.VISIBLE
            } else if (player.level >= 35) {
                myView.findViewById<ImageView>(R.id.star1).visibility = View.VISIBLE
                myView.findViewById<ImageView>(R.id.star2).visibility = View.VISIBLE
            } else if (player.level >= 25) {
                myView.findViewById<ImageView>(R.id.star3).visibility = View.VISIBLE
            }
            myView.findViewById<TextView>(R.id.playersusername).text = player.username
            myView.findViewById<TextView>(R.id.playersLevel).text = player.level.toString()
            val profileImage = myView.findViewById<ImageView>(R.id.profile_photo)
            // Glide is given the application context rather than the row view, and it loads the
            // image URL stored in the player entry.
            Glide.with(this@UsersList.applicationContext)
                    .load(player.image)
                    .into(profileImage)
            return myView
        }

        override fun getItem(position: Int): Any {
            return listPlayers[position]
        }

        /**
         * The row position doubles as the item id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listPlayers.size
        }

    }
}
