// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process (per
// application); listeners are called later on the main looper, and again after every change at or
// below their path until they are removed.
package com.google.firebase.database

import android.app.ActivityThread
import android.app.Application
import android.os.Handler
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.WeakHashMap

class FirebaseDatabase private constructor() {
    private val root = HashMap<String, Any>()
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val handler = Handler(Looper.getMainLooper())

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun write(path: List<String>, value: Any?) {
        put(root, path, value)
        for ((listenerPath, listener) in listeners.toList()) {
            // Only listeners at or above the written path are called, even when nothing changed;
            // the real database also notifies listeners below it and skips unchanged data.
            if (path.take(listenerPath.size) == listenerPath) deliver(listenerPath, listener)
        }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners.add(path to listener)
        deliver(path, listener)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.remove(path to listener)
    }

    internal fun deliver(path: List<String>, listener: ValueEventListener) {
        handler.post {
            var node: Any? = root
            for (key in path) node = (node as? Map<*, *>)?.get(key)
            listener.onDataChange(DataSnapshot(copy(node)))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(node: HashMap<String, Any>, path: List<String>, value: Any?) {
        val key = path[0]
        if (path.size == 1) {
            // Values are stored as given, so an Int stays an Int, whereas the real database reads
            // whole numbers back as Long.
            if (value == null) node.remove(key) else node[key] = value
            return
        }
        val child = node[key] as? HashMap<String, Any> ?: HashMap<String, Any>().also { node[key] = it }
        put(child, path.drop(1), value)
        if (child.isEmpty()) node.remove(key)
    }

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) HashMap(node.mapValues { copy(it.value) }) else node

    companion object {
        private val instances = WeakHashMap<Application, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instances.getOrPut(ActivityThread.currentApplication()) { FirebaseDatabase() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(pathString: String) = DatabaseReference(database, path + pathString)

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.deliver(path, listener)
}

class DataSnapshot internal constructor(val value: Any?)

class DatabaseError internal constructor()

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
