/*
 * Keeps the wall's in-memory signature list beside the database. save only writes a row, while
 * delete removes both the row and the in-memory record, and bumps revision when the list changed.
 * nextPosition hands out sphere slots without handing the same slot out twice.
 */
package app.storage

import android.content.Context
import app.config.Transition
import app.graphics.scene.SpherePosition
import app.graphics.scene.WallSignatureRecord
import app.signature2.SignatureEntity
import com.quatetix.wall.AuroraApp
import kotlin.math.max

/**
 * The wall's signatures in memory, and their rows in the database. [onChange] runs after delete
 * changed the list, so the wall can rebuild what it derives from it.
 */
class SignatureStore(context: Context, private val onChange: () -> Unit) {
    private val app = context.applicationContext as AuroraApp

    var signatures: ArrayList<WallSignatureRecord> = ArrayList()
    var revision: Long = 0L

    // The lowest index not yet handed out, so two positions taken before either card is placed
    // still differ.
    private var reserved = 0

    private fun dao() = app.database().signatureDao()

    /**
     * Reserves the next golden-spiral slot after every placed or reserved one; its JSON is stored
     * with the signature and the card is placed at the same point.
     */
    fun nextPosition(): SpherePosition {
        // For example, placed slots 0 to 4 with reserved 3 give max(3, 5) = 5 and set reserved to
        // 6, so a second call before placement gets 6.
        val index = max(reserved, (signatures.maxOfOrNull { it.spherePosition.slot } ?: -1) + 1)
        reserved = index + 1
        return Transition.goldenSpiralPoint(index, index + 1)
    }

    /** Saves the row; a row with the same id is replaced. The wall places the card itself. */
    suspend fun save(signature: SignatureEntity) {
        dao().insert(signature)
    }

    suspend fun delete(id: String) {
        // The row is deleted even when the id is not in memory; revision and onChange follow only
        // a real removal.
        dao().deleteById(id)
        if (signatures.removeAll { it.id == id }) {
            revision++
            onChange()
        }
    }
}
