/*
 * A mutable word record holding picture input streams; data-class equality and copy cover all five
 * properties.
 */
package com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data

import java.io.InputStream

data class Word (var id: Int, var name: String, var length: Int, var pictures: ArrayList<InputStream>, var wordsNumber: Int)
