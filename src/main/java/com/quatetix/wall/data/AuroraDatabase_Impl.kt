/*
 * Implements AuroraDatabase by hand: it supplies the open delegate, an invalidation tracker that
 * watches only signatures, and one lazily built DAO that every caller shares.
 */
package com.quatetix.wall.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import app.signature2.SignatureDatabaseOpenDelegate
import app.signature2.SignatureRepository

/** The implementation Room looks up by name for [AuroraDatabase]. */
class AuroraDatabase_Impl : AuroraDatabase() {
    private val signatureDao by lazy { SignatureRepository(this) }

    override fun signatureDao(): SignatureRepository = signatureDao

    override fun createOpenDelegate(): RoomOpenDelegate = SignatureDatabaseOpenDelegate(this)

    /**
     * There are no shadow tables or view links, so only writes to signatures notify observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, emptyMap(), emptyMap(), "signatures")

    override fun clearAllTables() {
        performClear(false, "signatures")
    }

    /** The delegate's onOpen step; the tracker set-up is protected in RoomDatabase. */
    internal fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }
}
