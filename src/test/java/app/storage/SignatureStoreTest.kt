package app.storage

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.signature.Draft
import app.signature2.SignatureCodec
import com.quatetix.wall.AuroraApp
import com.quatetix.wall.data.AuroraDatabase
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignatureStoreTest {
    private val app = RuntimeEnvironment.getApplication() as AuroraApp
    private val draft = Draft(listOf(Stroke(listOf(StrokePoint(x = 1f, y = 2f, time = 3L)), InkColor.DEFAULT)))

    private fun entity(id: String, createdAt: Long) = SignatureCodec.createEntity(id, draft, createdAt, null)

    @Test
    fun savedSignatureComesBackAfterReopen() = runBlocking {
        val store = SignatureStore(app) {}
        store.save(entity("a", 5L))
        app.database().close()
        val reopened = Room.databaseBuilder(app, AuroraDatabase::class.java, "aurora.db").build()
        val rows = reopened.signatureDao().getBySession("default-session")
        assertEquals(listOf("a"), rows.map { it.id })
        assertEquals(draft, SignatureCodec.decode(rows[0]))
        reopened.close()
    }

    @Test
    fun restoreIgnoresExistingIdsAndSessionsListOldestFirst() = runBlocking {
        val dao = app.database().signatureDao()
        dao.insert(entity("old", 10L))
        val restored = dao.replaceSessionSignatures(
            arrayListOf(entity("old", 99L), entity("late", 30L), entity("early", 20L)),
            "event-1",
        )
        assertEquals(2, restored)
        assertEquals(listOf("early", "late"), dao.getBySession("event-1").map { it.id })
        // The existing row kept its session and date.
        assertEquals(listOf(10L), dao.getBySession("default-session").map { it.createdAt })
    }
}
