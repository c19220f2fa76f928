package app.signature2

import app.session2.Background
import app.signature.Draft
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SignatureBackupCodecTest {
    private val json = SignatureCodec.json.encodeToString(
        Draft.serializer(),
        Draft(listOf(Stroke(listOf(StrokePoint(x = 1f, y = 1f, time = 1L)), InkColor.DEFAULT))),
    )
    private val record = SignatureEntity("a", "event-1", json, null, 1L, "poc_demo", "none", null)
    private val session = SessionMetadata("event-1", "Gala", "grid", Background())

    private fun refused(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message

    @Test
    fun eventBackupRoundTripsAndRestoresOnlyIntoItsClosedEvent() {
        val document = SignatureBackupCodec.decode(SignatureBackupCodec.encode(listOf(record), session))
        assertEquals(2, document.version)
        assertEquals(listOf(record), document.signatures)
        assertEquals(session, document.session)
        document.checkRestoreTarget("default-session", null)
        assertEquals(
            "Restore requires the Legacy wall or a closed managed event",
            refused { document.checkRestoreTarget("event-1", null) },
        )
        assertEquals(
            "Unsupported backup format or version",
            refused { SignatureBackupCodec.decode("""{"format":"x","version":1,"signatures":[]}""") },
        )
    }

    @Test
    fun recordsAndSessionAreValidated() {
        assertEquals("Duplicate signature IDs in backup", refused { SignatureBackupCodec.validateRecords(listOf(record, record)) })
        val badPoint = json.replace("\"x\":1.0", "\"x\":1.0E9")
        assertEquals("Invalid signature point", refused { SignatureBackupCodec.validateRecords(listOf(record.copy(vectorDataJson = badPoint))) })
        val badSlot = """{"layout":"sphere","theta":1,"phi":1,"slot":100001}"""
        assertEquals("Invalid wall position", refused { SignatureBackupCodec.validateRecords(listOf(record.copy(wallPositionJson = badSlot))) })
        assertEquals("Invalid wall style", refused { SignatureBackupCodec.encode(listOf(record), session.copy(wallStyle = "nope")) })
        val image = session.copy(background = Background(kind = "image"))
        assertEquals("Invalid image reference", refused { SignatureBackupCodec.encode(listOf(record), image) })
        val moved = session.copy(originalSessionId = "event-0")
        assertEquals("Invalid original event identity", refused { SignatureBackupCodec.encode(listOf(record), moved) })
    }
}
