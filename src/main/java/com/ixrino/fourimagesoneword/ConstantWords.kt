/*
 * Maps a level number to a puzzle word and its four pictures. addingWords fills a list of 100
 * words whose positions are the level indexes, then opens four WebP assets from that word's folder
 * and returns them in a Word. A level at or past the end of the list falls back to the last entry,
 * index 99. Both lists are instance fields, so their contents persist across calls on the same
 * instance.
 */
package com.ixrino.fourimagesoneword

import android.content.Context
import com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data.Word
import java.io.InputStream
import java.util.ArrayList

class ConstantWords {
    /**
     * Word list whose index is the level number; it is filled only inside addingWords.
     */
    private val wordsList = ArrayList<String>()
    /**
     * Open image streams for the chosen word; they are handed to Word without being closed here,
     * so whoever receives the Word owns them.
     */
    private val wordImages = ArrayList<InputStream>()

    /**
     * A negative level throws IndexOutOfBoundsException when the word is looked up, and a missing
     * image asset makes assets.open throw.
     */
    fun addingWords(level: Int, context: Context): Word {
        // The order of these adds fixes which word each level gets, so inserting or removing one
        // shifts every later level. Each call appends all 100 words again to the same list.
        wordsList.add("empty")
        wordsList.add("ball")
        wordsList.add("doctor")
        wordsList.add("tape")
        wordsList.add("grass")
        wordsList.add("heart")
        wordsList.add("ice")
        wordsList.add("soap")
        wordsList.add("disk")
        wordsList.add("carrot")
        wordsList.add("alarm")
        wordsList.add("pie")
        wordsList.add("arrow")
        wordsList.add("second")
        wordsList.add("hair")
        wordsList.add("witch")
        wordsList.add("trunk")
        wordsList.add("eyebrow")
        wordsList.add("neighbor")
        wordsList.add("membership")
        wordsList.add("reading")
        wordsList.add("friendship")
        wordsList.add("funny")
        wordsList.add("percentage")
        wordsList.add("death")
        wordsList.add("idea")
        wordsList.add("elevator")
        wordsList.add("literature")
        wordsList.add("feedback")
        wordsList.add("connection")
        wordsList.add("generation")
        wordsList.add("bridge")
        wordsList.add("dribble")
        wordsList.add("fence")
        wordsList.add("tension")
        wordsList.add("daughter")
        wordsList.add("railroad")
        wordsList.add("gap")
        wordsList.add("fame")
        wordsList.add("jump")
        wordsList.add("medieval")
        wordsList.add("suitcase")
        wordsList.add("islam")
        wordsList.add("snake")
        wordsList.add("squeeze")
        wordsList.add("opposite")
        wordsList.add("expression")
        wordsList.add("ladder")
        wordsList.add("discussion")
        wordsList.add("atmosphere")
        wordsList.add("suburb")
        wordsList.add("surprise")
        wordsList.add("halt")
        wordsList.add("leash")
        wordsList.add("glare")
        wordsList.add("dough")
        wordsList.add("shatter")
        wordsList.add("digital")
        wordsList.add("border")
        wordsList.add("parking")
        wordsList.add("deliver")
        wordsList.add("prediction")
        wordsList.add("remunerate")
        wordsList.add("broken")
        wordsList.add("trench")
        wordsList.add("performer")
        wordsList.add("percent")
        wordsList.add("judgment")
        wordsList.add("mosque")
        wordsList.add("victory")
        wordsList.add("ash")
        wordsList.add("language")
        wordsList.add("stream")
        wordsList.add("exhibition")
        wordsList.add("memory")
        wordsList.add("mosquito")
        wordsList.add("degree")
        wordsList.add("campaign")
        wordsList.add("computing")
        wordsList.add("wild")
        wordsList.add("opponent")
        wordsList.add("horn")
        wordsList.add("unity")
        wordsList.add("marsh")
        wordsList.add("mark")
        wordsList.add("investment")
        wordsList.add("plaster")
        wordsList.add("agile")
        wordsList.add("cassette")
        wordsList.add("acceptance")
        wordsList.add("bake")
        wordsList.add("slip")
        wordsList.add("palm")
        wordsList.add("justify")
        wordsList.add("reach")
        wordsList.add("child")
        wordsList.add("riposte")
        wordsList.add("serendipity")
        wordsList.add("timorous")
        wordsList.add("scrumptious")
        var inputStreams: InputStream
        var newLevel = level
        // For example, level 5 gives "heart", which opens Images/heart/0.webp through 3.webp and
        // reports a length of 5.
        if (newLevel < wordsList.size) {
            // Each word folder must hold exactly the files 0.webp to 3.webp.
            for (i in 0..3) {
                inputStreams =
                    context.assets.open("Images/${wordsList[newLevel]}/${i}.webp")
                wordImages.add(inputStreams)
            }
        } else {
            //If the level is past the end of the list (all words are done),
            //the word at index 99 is used
            for (i in 0..3) {
                //the image path to be given to wordImages list
                val path = "Images/${wordsList[99]}/${i}.webp"
                inputStreams = context.assets.open(path)
                wordImages.add(inputStreams)
            }
            // The level is reset to 99 so the returned Word names the word whose images were just
            // loaded. For example, level 100 yields "scrumptious" with a length of 11.
            newLevel = 99
            //So as the user is finished with words
            //the word at index 99 repeats
        }
        // The Word carries the resolved level, the word, its character count, the opened streams
        // and the list size, which is 100 after a single call.
        return Word(
            newLevel,
            wordsList[newLevel],
            wordsList[newLevel].length,
            wordImages,
            wordsList.size
        )
    }

}
