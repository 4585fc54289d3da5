// Stand-in for Firebase Authentication (not served here): e-mail accounts kept in memory, one
// FirebaseAuth per process (per application), results handed back as play-services-tasks Tasks.
package com.google.firebase.auth

import android.app.ActivityThread
import android.app.Application

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID
import java.util.WeakHashMap

class FirebaseAuth private constructor() {
    private val users = HashMap<String, FirebaseUser>()
    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        // Tasks come back already complete, and failures are plain Exceptions; the real SDK
        // completes them later, with FirebaseAuthException types.
        if (email in users) return Tasks.forException(Exception("The email address is already in use by another account."))
        // No check on e-mail format or password length here; the real service rejects passwords
        // shorter than six characters.
        users[email] = FirebaseUser(this, UUID.randomUUID().toString(), email, password)
        return signInWithEmailAndPassword(email, password)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = users[email]?.takeIf { it.password == password }
            ?: return Tasks.forException(Exception("The password is invalid or the user does not have a password."))
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in users) Tasks.forResult(null)
        else Tasks.forException(Exception("There is no user record corresponding to this identifier."))

    internal fun remove(user: FirebaseUser) {
        users.remove(user.email)
        if (currentUser == user) currentUser = null
    }

    companion object {
        private val instances = WeakHashMap<Application, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instances.getOrPut(ActivityThread.currentApplication()) { FirebaseAuth() }
    }
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String, val email: String, internal var password: String) {
    fun delete(): Task<Void> {
        auth.remove(this)
        return Tasks.forResult(null)
    }

    fun reauthenticate(credential: AuthCredential): Task<Void> =
        if (credential.email == email && credential.password == password) Tasks.forResult(null)
        else Tasks.forException(Exception("The password is invalid or the user does not have a password."))

    fun updatePassword(password: String): Task<Void> {
        this.password = password
        return Tasks.forResult(null)
    }
}

class AuthCredential internal constructor(internal val email: String, internal val password: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(email, password)
}

class AuthResult internal constructor()
