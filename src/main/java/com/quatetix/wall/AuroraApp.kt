/*
 * An Application subclass that owns the process-wide Room database and remote repository, both
 * built lazily on first access and then shared.
 */
package com.quatetix.wall

import android.app.Application
import androidx.room.Room
import app.wall.RemoteSignatureRepository
import com.quatetix.wall.data.AuroraDatabase

class AuroraApp : Application() {
    /**
     * The file is aurora.db; lazy's default synchronized mode makes concurrent first calls build
     * only one instance.
     */
    private val database by lazy {
        Room.databaseBuilder(this, AuroraDatabase::class.java, "aurora.db").build()
    }

    /** The one database of the process, opened on first use. */
    fun database(): AuroraDatabase = database

    /** Remote signing sessions on the server (MainActivity.remoteRepository), made on first use. */
    val remoteRepository by lazy { RemoteSignatureRepository() }
}
