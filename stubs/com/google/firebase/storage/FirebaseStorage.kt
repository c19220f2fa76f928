// Stands in for Cloud Storage for Firebase: objects kept as bytes by path in memory.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()
        internal val objects = ConcurrentHashMap<String, ByteArray>()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {
    fun child(pathString: String) = StorageReference("$path/$pathString".trim('/'))

    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> {
        // A missing object fails with FileNotFoundException here; Cloud Storage fails with a
        // StorageException whose code is ERROR_OBJECT_NOT_FOUND.
        val bytes = FirebaseStorage.objects[path]
            ?: return Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
        if (bytes.size > maxDownloadSizeBytes) return Tasks.forException(IOException("Object is larger than $maxDownloadSizeBytes bytes: $path"))
        return Tasks.forResult(bytes.copyOf())
    }

    /** How other clients (the event console) upload an object. */
    fun putBytes(bytes: ByteArray): Task<Void> {
        FirebaseStorage.objects[path] = bytes.copyOf()
        return Tasks.forResult(null)
    }
}
