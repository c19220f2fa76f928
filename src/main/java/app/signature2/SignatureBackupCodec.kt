/*
 * Converts signature wall backups between JSON text and signature entities, enforcing size and
 * content limits in both directions. decodeStream buffers the stream up to 16 MiB, strictly
 * decodes UTF-8 and hands the text to decode. decode reads the version, parses the matching backup
 * shape, checks the format string, maps records to SignatureEntity and validates them, adding
 * session checks for version 2. encode runs both validators first and always writes the
 * EventBackup shape. Every rule failure throws IllegalArgumentException.
 */
package app.signature2

import app.config.LayoutCalculator
import app.graphics.scene.SphereCodec
import app.session2.SessionConfig
import app.signature.Draft
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * JSON contract for signature wall backups.
 *
 * Version 1 holds only the signatures; version 2 also holds the event metadata. Both carry vector
 * data and rendering metadata but no image data. Every text is limited to 16 MiB.
 */
object SignatureBackupCodec {

    /**
     * Unknown keys are dropped silently, so backups with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The literal "default-session" always matches; any other id needs a non-null config with the
     * same id and state "closed".
     */
    fun matchesClosedSession(targetSessionId: String, config: SessionConfig?): Boolean =
        targetSessionId == "default-session" ||
            (config?.id == targetSessionId && config.state == "closed")

    fun decode(s: String): SignatureDocument {
        // The limit counts UTF-8 bytes, not characters, so 10 Mi two-byte characters (20 MiB) are
        // rejected.
        if (s.toByteArray(Charsets.UTF_8).size > 16 * 1024 * 1024) throw IllegalArgumentException("Backup exceeds 16 MiB")
        val root = json.parseToJsonElement(s)
        // A missing or non-integer version yields null and ends in the unsupported branch; a root
        // that is not an object throws here.
        val backup = root.jsonObject["version"]?.jsonPrimitive?.intOrNull
        val records: List<SignatureRecord>
        val session: SessionMetadata?
        when {
            backup == 1 -> {
                // The whole text is parsed a second time against the full schema for this version.
                val signatureBackup = json.decodeFromString(SignatureBackup.serializer(), s)
                if (signatureBackup.format != "aurora-signature-wall") throw IllegalArgumentException("Unsupported backup format or version")
                records = signatureBackup.signatures
                session = null
            }
            backup == 2 -> {
                val eventBackup = json.decodeFromString(EventBackup.serializer(), s)
                if (eventBackup.format != "aurora-signature-wall") throw IllegalArgumentException("Unsupported backup format or version")
                records = eventBackup.signatures
                session = eventBackup.session
            }
            else -> throw IllegalArgumentException("Unsupported backup format or version")
        }
        // The fourth and ninth arguments are always null, since backups carry no such data.
        val signatures = records.map { SignatureEntity(it.id, it.sessionId, it.vectorDataJson, null, it.createdAt, it.themeId, it.animationId, it.wallPositionJson, null) }
        validateRecords(signatures)
        // Only version 2 has a session, so version 1 skips the event checks.
        session?.let { validateSession(signatures, it) }
        // backup cannot be null here because only versions 1 and 2 reach this line.
        return SignatureDocument(backup!!, ArrayList(signatures), session)
    }

    @Throws(IOException::class)
    fun decodeStream(stream: InputStream): SignatureDocument {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val read = stream.read(buffer)
            if (read < 0) break
            // Checked before writing, so the buffer never exceeds the limit; the stream is not
            // closed here.
            if (output.size() + read > 16 * 1024 * 1024) throw IllegalArgumentException("Backup exceeds 16 MiB")
            output.write(buffer, 0, read)
        }
        // Strict decoder: malformed UTF-8 fails instead of being replaced.
        val text = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(output.toByteArray())).toString()
        return decode(text)
    }

    fun encode(records: List<SignatureEntity>, session: SessionMetadata): String {
        // Validation comes first, so invalid input never yields a backup string.
        validateRecords(records); validateSession(records, session)
        return json.encodeToString(EventBackup.serializer(), EventBackup(session, records.map { SignatureRecord(it.id, it.sessionId, it.vectorDataJson, it.createdAt, it.themeId, it.animationId, it.wallPositionJson) })).also {
            // Checked after encoding because escaping can make the output larger than the input
            // fields.
            if (it.toByteArray(Charsets.UTF_8).size > 16 * 1024 * 1024) throw IllegalArgumentException("Backup exceeds 16 MiB")
        }
    }

    fun validateRecords(records: List<SignatureEntity>) {
        if (records.size > 10_000) throw IllegalArgumentException("Too many signatures")
        // Duplicates show up as a smaller set: ids a, b, a give set size 2 against list size 3.
        if (records.map { it.id }.toSet().size != records.size) throw IllegalArgumentException("Duplicate signature IDs in backup")
        records.forEach { record ->
            listOf(record.id, record.sessionId, record.themeId, record.animationId).forEach {
                /**
                 * Each of the four identifiers must be non-blank and at most 256 characters.
                 */
                if (it.isBlank() || it.length > 256) throw IllegalArgumentException("Invalid signature metadata")
            }
            if (record.createdAt < 0) throw IllegalArgumentException("Invalid signature date")
            // Malformed vector JSON throws a SerializationException, which is itself an
            // IllegalArgumentException.
            val draft = SignatureCodec.json.decodeFromString(Draft.serializer(), record.vectorDataJson)
            val count = draft.strokes.size
            val text = draft.text?.value?.length ?: 0
            if (draft.isBlank() || count > 10_000 || text > 10_000) throw IllegalArgumentException("Invalid signature content")
            // Points are summed as Long across all strokes, so the 100,000 limit applies to the
            // whole record.
            val points = draft.strokes.sumOf { it.points.size.toLong() }
            if (points > 100_000) throw IllegalArgumentException("Too many signature points")
            draft.strokes.forEach { stroke ->
                stroke.points.forEach {
                    // The isFinite checks come first, so NaN and infinities fail before any range
                    // test.
                    if (!it.x.isFinite() || it.x !in -100_000f..100_000f || !it.y.isFinite() || it.y !in -100_000f..100_000f || !it.pressure.isFinite() || it.pressure !in 0f..1_000f || it.time < 0) throw IllegalArgumentException("Invalid signature point")
                }
            }
            // A null position is allowed; a non-null one must decode, with slot at most 100,000.
            record.wallPositionJson?.let { SphereCodec.decode(it)?.takeIf { p -> p.slot <= 100_000 } ?: throw IllegalArgumentException("Invalid wall position") }
        }
    }

    private fun validateSession(records: List<SignatureEntity>, session: SessionMetadata) {
        if (session.id.isBlank() || session.id.length > 256 || session.eventName.isBlank() || session.eventName.length > 10_000) throw IllegalArgumentException("Invalid event metadata")
        // An original id is only accepted when the backup's own id is "default-session".
        if (session.originalSessionId != null && (session.id != "default-session" || session.originalSessionId.isBlank() || session.originalSessionId.length > 256)) throw IllegalArgumentException("Invalid original event identity")
        // Every record must belong to this session; an empty list passes.
        if (records.any { it.sessionId != session.id }) throw IllegalArgumentException("Signatures do not belong to the backup event")
        if (LayoutCalculator.findById(session.wallStyle) == null) throw IllegalArgumentException("Invalid wall style")
        val kind = session.background.kind
        // Regex.matches needs the whole string, so "#ffffff00" fails where "#ffffff" passes.
        if (kind !in listOf("plain", "solid", "image") || !Regex("#[0-9a-fA-F]{6}").matches(session.background.color)) throw IllegalArgumentException("Invalid background")
        if (session.background.fit !in listOf("fit", "fill") || !session.background.brightness.isFinite() || session.background.brightness !in 0.0..1.0) throw IllegalArgumentException("Invalid background appearance")
        // Image backgrounds need an asset id of 1 to 128 characters from the listed set.
        if (kind == "image" && (session.background.assetId == null || !Regex("[A-Za-z0-9_-]{1,128}").matches(session.background.assetId))) throw IllegalArgumentException("Invalid image reference")
        // Any kind other than image must have no asset id.
        if (kind != "image" && session.background.assetId != null) throw IllegalArgumentException("Invalid image reference")
    }
}
