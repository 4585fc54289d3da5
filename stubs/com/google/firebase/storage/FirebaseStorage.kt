// Stand-in for Firebase Storage (not served here): stored objects kept in memory per process (per
// application), addressed by gs:// URLs whose object path is percent-encoded, as download URLs are.
package com.google.firebase.storage

import android.app.ActivityThread
import android.app.Application
import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.WeakHashMap

class FirebaseStorage private constructor() {
    internal val objects = HashMap<String, ByteArray>()

    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        val uri = Uri.parse(fullUrl)
        return StorageReference(this, "gs://${uri.authority}", Uri.decode(uri.encodedPath.orEmpty().removePrefix("/")))
    }

    companion object {
        private val instances = WeakHashMap<Application, FirebaseStorage>()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instances.getOrPut(ActivityThread.currentApplication()) { FirebaseStorage() }
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val bucket: String, private val path: String) {
    private val url: String
        get() = "$bucket/${Uri.encode(path)}"

    val downloadUrl: Task<Uri>
        get() = if (url in storage.objects) Tasks.forResult(Uri.parse(url))
        else Tasks.forException(Exception("Object does not exist at location."))

    fun child(pathString: String) = StorageReference(storage, bucket, if (path.isEmpty()) pathString else "$path/$pathString")

    fun putBytes(bytes: ByteArray): Task<StorageReference> {
        storage.objects[url] = bytes
        return Tasks.forResult(this)
    }

    fun delete(): Task<Void> =
        if (storage.objects.remove(url) != null) Tasks.forResult(null)
        else Tasks.forException(Exception("Object does not exist at location."))
}
