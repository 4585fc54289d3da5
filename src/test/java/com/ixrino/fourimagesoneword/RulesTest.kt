/*
 * Checks three game rules without a screen: which word each level gets, that the twelve letter
 * buttons hold every letter of a word, and the order players sort in. Robolectric is needed
 * because words and Button objects are built from the shared application context.
 */
package com.ixrino.fourimagesoneword

import android.widget.Button

import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.rows.PlayersRow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun aLevelPicksItsWordAndPastTheLastWordTheLastOneRepeats() {
        val heart = ConstantWords().addingWords(5, app)
        // Level 5 gives word id 5, five letters long, with four pictures and a wordsNumber of 100.
        assertEquals(listOf<Any>(5, "heart", 5, 4, 100), listOf(heart.id, heart.name, heart.length, heart.pictures.size, heart.wordsNumber))
        val last = ConstantWords().addingWords(99, app)
        assertEquals(listOf<Any>(99, "scrumptious", 11), listOf(last.id, last.name, last.length))
        // Levels 100 and 250 both fall back to word 99, the last one.
        for (level in listOf(100, 250)) {
            val past = ConstantWords().addingWords(level, app)
            assertEquals(listOf<Any>(99, "scrumptious", 11, 4), listOf(past.id, past.name, past.length, past.pictures.size))
        }
    }

    @Test
    fun everyLetterOfTheWordStandsAmongTheTwelve() {
        repeat(20) {
            // Every box starts as "a", a letter not in "scrumptious", so a box the generator left
            // untouched can never count as one of the word's letters.
            val boxes = ArrayList((1..12).map { Button(app).apply { text = "a" } })
            LettersGenerator().wordLetters(boxes, "scrumptious")
            val letters = boxes.map { it.text.toString() }.toMutableList()
            "scrumptious".forEach { assertTrue(letters.remove(it.toString())) }
        }
    }

    @Test
    fun playersSortFromTheHighestLevelDown() {
        val rows = listOf(PlayersRow("a", 3, "", ""), PlayersRow("b", 40, "", ""), PlayersRow("c", 3, "", ""), PlayersRow("d", 12, "", ""))
        // The tie at level 3 stays in input order, a then c, because Kotlin's sort is stable.
        assertEquals(listOf("b", "d", "a", "c"), rows.sorted().map { it.username })
    }
}
