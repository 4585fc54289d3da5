/*
 * A player record whose natural order puts higher levels first, so sorting ranks players by
 * descending level.
 */
package com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.rows

class PlayersRow (var username: String, var level: Int, var image: String, var email: String) : Comparable<PlayersRow> {
    /**
     * Level 5 against level 3 gives -1, so 5 sorts earlier; equal levels give 0, whatever the
     * names.
     */
    override fun compareTo(other: PlayersRow): Int {
        return when {
            this.level < other.level -> 1
            this.level > other.level -> -1
            else -> 0
        }
    }
}
