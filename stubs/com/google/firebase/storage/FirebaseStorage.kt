// Stand-in for Firebase Storage (not served here): each stored object is a file in the application's
// own storage, files/storage/<bucket>/<path>. Its download URL is that file's file:// URI, which
// image loaders can open, and getReferenceFromUrl takes such a URI back as well as gs:// URLs.
package com.google.firebase.storage

import android.app.ActivityThread
import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File

class FirebaseStorage private constructor(internal val root: File) {
    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        val uri = Uri.parse(fullUrl)
        if (uri.scheme == "file") {
            val (bucket, path) = File(uri.path!!).relativeTo(root).path.split("/", limit = 2)
            return StorageReference(this, bucket, path)
        }
        return StorageReference(this, uri.authority!!, uri.path.orEmpty().removePrefix("/"))
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage(File(ActivityThread.currentApplication().filesDir, "storage"))
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val bucket: String, private val path: String) {
    private val file: File
        get() = File(storage.root, "$bucket/$path")

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(Exception("Object does not exist at location."))

    fun child(pathString: String) = StorageReference(storage, bucket, if (path.isEmpty()) pathString else "$path/$pathString")

    fun putBytes(bytes: ByteArray): Task<StorageReference> {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return Tasks.forResult(this)
    }

    fun delete(): Task<Void> =
        if (file.delete()) Tasks.forResult(null)
        else Tasks.forException(Exception("Object does not exist at location."))
}
