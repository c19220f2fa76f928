package app.signature2

import app.graphics.scene.SphereCodec
import app.graphics.scene.SpherePosition
import app.session2.SignatureEncoder
import app.signature.Draft
import app.signature.SignatureText
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SignatureCodecTest {
    private val stroke = Stroke(listOf(StrokePoint(x = 10f, y = 20f, pressure = 2f, time = 5L)), InkColor(1, 2, 3))

    @Test
    fun entityKeepsTheDrawingAndMasksItsText() {
        val draft = Draft(listOf(stroke), SignatureText("hello sh1t"))
        val entity = SignatureCodec.createEntity("id", draft, 7L, SphereCodec.encode(SpherePosition(1f, 1f, 3)))
        assertEquals("default-session", entity.sessionId)
        assertEquals(Draft(listOf(stroke), SignatureText("hello ****")), SignatureCodec.decode(entity))
        assertEquals(3, SphereCodec.decode(entity.wallPositionJson)?.slot)
        assertNull(SignatureCodec.decode(entity.copy(vectorDataJson = "{")))
        // The pole and a negative slot are not sphere positions.
        assertNull(SphereCodec.decode("""{"layout":"sphere","theta":1,"phi":0,"slot":1}"""))
        assertNull(SphereCodec.decode("""{"layout":"sphere","theta":1,"phi":1,"slot":-1}"""))
    }

    @Test
    fun encoderRefusesBlankLongAndOffCanvasDrawings() {
        fun message(draft: Draft) = assertThrows(IllegalArgumentException::class.java) { SignatureEncoder.encode(draft) }.message
        assertEquals("Signature is blank", message(Draft(listOf(Stroke(emptyList(), InkColor.DEFAULT)))))
        assertEquals("Signature text is too long", message(Draft(listOf(stroke), SignatureText("x".repeat(121)))))
        val offCanvas = Stroke(listOf(StrokePoint(x = -1f, y = 0f, time = 0L)), InkColor.DEFAULT)
        assertEquals("Drawing contains invalid points. Clear it and sign again.", message(Draft(listOf(offCanvas))))
        val draft = Draft(listOf(stroke))
        assertEquals(draft, SignatureEncoder.json.decodeFromString(Draft.serializer(), SignatureEncoder.encode(draft)))
    }
}
