/*
 * Declares the Room database whose only DAO reaches the signatures table.
 */
package com.quatetix.wall.data

import androidx.room.RoomDatabase
import app.signature2.SignatureRepository

/** The app's Room database: schema version 2 with the one table `signatures`. */
abstract class AuroraDatabase : RoomDatabase() {
    abstract fun signatureDao(): SignatureRepository
}
