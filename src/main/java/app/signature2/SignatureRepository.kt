package app.signature2

import Z.y_2

class SignatureRepository(val database: y_2) {
    val primaryInsertAdapter = SignatureStatementBinder(0)
    val secondaryInsertAdapter = SignatureStatementBinder(1)

    suspend fun replaceSessionSignatures(records: ArrayList<SignatureEntity>, sessionId: String): Int {
        // Validation runs on the incoming records before they are rewritten or any database call
        // starts.
        SignatureBackupCodec.validateRecords(records)
        // Each copy takes the caller's sessionId and drops pngPath, so stored rows never keep an
        // incoming file path.
        val prepared = records.map { signature ->
            signature.copy(
                sessionId = sessionId,
                pngPath = null,
            )
        }
        // Counts the rows whose returned id is not -1.
        return L0.a_2.G(
            database,
            false,
            true,
            ReplaceSignaturesBlock(5, this, prepared),
        ).count { it != -1L }
    }
}
