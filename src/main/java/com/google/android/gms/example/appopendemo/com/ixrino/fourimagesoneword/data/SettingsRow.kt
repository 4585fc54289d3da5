/*
 * A header and a description string, both reassignable after construction.
 */
package com.google.android.gms.example.appopendemo.com.ixrino.fourimagesoneword.data

class SettingsRow (var header: String, var description: String)
