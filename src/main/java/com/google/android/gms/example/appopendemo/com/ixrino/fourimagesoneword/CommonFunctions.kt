/*
 * Helpers that set one visibility on every listed view and collect views whose ids are a name
 * prefix followed by a number.
 */
package com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword

import android.content.Context
import android.view.View

class CommonFunctions {

    fun changeViewsVisibility(views: ArrayList<View>, visibility: Int) {
        views.forEach {
            it.visibility = visibility
        }
    }

    /**
     * Looks up ids named txtID plus each index from minNum to maxNum inclusive: "btn" with 1..3
     * gives btn1, btn2, btn3; if maxNum is below minNum, nothing is added.
     */
    fun addComponentsToArray(view: View, context: Context, minNum: Int, maxNum: Int, array: ArrayList<Any>, txtID: String) {
        for (i in minNum..maxNum) {
            array.add(
                view.findViewById(
                    context.resources.getIdentifier(
                        txtID + i,
                        "id",
                        context.packageName
                    )
                )
            )
        }
    }
}
