/*
 * Fills a row of letter buttons for the puzzle. Every box that already shows text gets a random
 * lowercase letter. Then each letter of the word overwrites one box at a distinct random index
 * from 0 to 11, so the answer's letters sit among decoys.
 */
package com.ixrino.fourimagesoneword

import android.widget.Button

import java.util.ArrayList

class LettersGenerator {
    private fun randomLetterGenerator() : String{
        val alphabet = "abcdefghijklmnopqrstuvwxyz"
        return alphabet.random().toString()
    }

    fun wordLetters(downBoxes : ArrayList<Button>, theWord : String) {
        val previousNumbers = ArrayList<Int>()
        //We set every non-empty down box a random letter
        for (box in downBoxes){
            if (box.text == "") continue
            box.text = randomLetterGenerator()
        }
        //A function for getting a unique number
        fun getUniqueNumber(previousNumber : ArrayList<Int>): Int {
            // Indexes come only from 0..11, so downBoxes needs at least twelve buttons. An index
            // that was already used is drawn again recursively.
            val generatedNumber = (0..11).random()
            return if (generatedNumber in previousNumber) {
                getUniqueNumber(previousNumber)

            } else{
                previousNumber.add(generatedNumber)
                generatedNumber
            }
        }
        for (index in theWord.indices) {
            val randomDownBox = getUniqueNumber(previousNumbers)
            downBoxes[randomDownBox].text = theWord[index].toString()
        }
    }
}
