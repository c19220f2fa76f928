/*
 * Stores and reads SignatureEntity rows in the signatures table of a Room database, running each
 * operation through performSuspending. Single saves use the kind 0 binder, which replaces by id,
 * and bulk restores use kind 1, which skips existing ids; session reads and session deletes go
 * through SignatureDao instances chosen by kind.
 */
package app.signature2

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.session.SignatureDao

class SignatureRepository(val database: RoomDatabase) {
    val primaryInsertAdapter = SignatureStatementBinder(0)
    val secondaryInsertAdapter = SignatureStatementBinder(1)

    /**
     * Each record is moved to sessionId with pngPath cleared before insertion. Example: three
     * records, one whose id already exists, yield ids such as 5, -1 and 6, so the result is 2.
     */
    suspend fun replaceSessionSignatures(records: ArrayList<SignatureEntity>, sessionId: String): Int {
        SignatureBackupCodec.validateRecords(records)
        val prepared = records.map { signature ->
            signature.copy(
                sessionId = sessionId,
                pngPath = null,
            )
        }
        // Counts the rows whose returned id is not -1.
        return performSuspending(
            database,
            false,
            true,
            { connection -> secondaryInsertAdapter.insertAndReturnIdsList(connection, prepared) },
        ).count { it != -1L }
    }

    /** Saves one signature; a row with the same id is replaced. */
    suspend fun insert(signature: SignatureEntity) {
        performSuspending(database, false, true) { primaryInsertAdapter.insert(it, signature) }
    }

    /** The session's signatures, oldest first. */
    @Suppress("UNCHECKED_CAST")
    suspend fun getBySession(sessionId: String): List<SignatureEntity> =
        performSuspending(database, true, false, SignatureDao(2, sessionId)) as List<SignatureEntity>

    suspend fun deleteById(id: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM signatures WHERE id = ?").use {
                it.bindText(1, id)
                it.step()
            }
        }
    }

    suspend fun deleteAllForSession(sessionId: String) {
        performSuspending(database, false, true, SignatureDao(3, sessionId))
    }
}
