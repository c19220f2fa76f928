/*
 * Packs several session operations into one function object, and its kind picks the branch. Kind 0
 * edits a preferences store. Kind 1 combines a name with the session id. Kind 2 reads every
 * signature row of the session from a SQLite connection. Any other kind deletes those rows. Each
 * branch casts its single argument to the type it needs, so a caller must pass the matching object
 * for the kind or the cast throws.
 */
package app.session

import androidx.datastore.preferences.core.MutablePreferences
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.signature2.SignatureEntity

// kind selects which operation invoke performs
class SignatureDao(
    val kind: Int,
    val sessionId: String,
) : (Any?) -> Any? {

    /**
     * The EvalResult argument is not kept; this constructor only fixes kind to 0 so the instance
     * runs the preferences branch.
     */
    constructor(evalResult: EvalResult, sessionId: String) : this(0, sessionId)

    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> {
                // The current-session key is written before EvalResult.removeSession runs on the
                // same preferences, and the branch then returns null.
                val prefs = p0 as MutablePreferences
                prefs.set(EvalResult.CURRENT_SESSION_KEY, sessionId)
                EvalResult.removeSession(prefs, sessionId)
                return null
            }
            1 -> {
                val name = p0 as String
                // Worked cases with session id "abc": an empty name is blank and shorter, giving
                // "abc"; a name of four spaces is blank and not shorter, giving the spaces back;
                // the name "x" is not blank, giving "abcx".
                return if (name.isBlank()) {
                    if (name.length < sessionId.length) sessionId else name
                } else {
                    sessionId + name
                }
            }
            2 -> {
                val b1 = sessionId
                val _connection = p0 as SQLiteConnection
                // Rows come back oldest first because of the createdAt ordering, and the session
                // id is bound as the only parameter.
                val _stmt = _connection.prepare("SELECT * FROM signatures WHERE sessionId = ? ORDER BY createdAt ASC")
                val builder = ArrayList<SignatureEntity>()
                try {
                    var _argIndex = 1
                    _stmt.bindText(_argIndex, b1)
                    // Column positions are looked up once before stepping; a missing column throws
                    // here, and the finally block still closes the statement.
                    val _cursorIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _cursorIndexOfSessionId = getColumnIndexOrThrow(_stmt, "sessionId")
                    val _cursorIndexOfVectorDataJson = getColumnIndexOrThrow(_stmt, "vectorDataJson")
                    val _cursorIndexOfPngPath = getColumnIndexOrThrow(_stmt, "pngPath")
                    val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                    val _cursorIndexOfThemeId = getColumnIndexOrThrow(_stmt, "themeId")
                    val _cursorIndexOfAnimationId = getColumnIndexOrThrow(_stmt, "animationId")
                    val _cursorIndexOfWallPositionJson = getColumnIndexOrThrow(_stmt, "wallPositionJson")
                    val _cursorIndexOfBubblePhotoBase64 = getColumnIndexOrThrow(_stmt, "bubblePhotoBase64")
                    while (_stmt.step()) {
                        val id: String = _stmt.getText(_cursorIndexOfId)
                        // This local shadows the session id property inside the loop and holds the
                        // row's own value, which the WHERE clause makes equal to the bound one.
                        val sessionId: String = _stmt.getText(_cursorIndexOfSessionId)
                        val vectorDataJson: String = _stmt.getText(_cursorIndexOfVectorDataJson)
                        // pngPath, wallPositionJson and bubblePhotoBase64 are the only columns
                        // checked with isNull; the other columns are read directly as non-null
                        // text or long.
                        var pngPath: String?
                        if (_stmt.isNull(_cursorIndexOfPngPath)) {
                            pngPath = null
                        } else {
                            pngPath = _stmt.getText(_cursorIndexOfPngPath)
                        }
                        val createdAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
                        val themeId: String = _stmt.getText(_cursorIndexOfThemeId)
                        val animationId: String = _stmt.getText(_cursorIndexOfAnimationId)
                        var wallPositionJson: String?
                        if (_stmt.isNull(_cursorIndexOfWallPositionJson)) {
                            wallPositionJson = null
                        } else {
                            wallPositionJson = _stmt.getText(_cursorIndexOfWallPositionJson)
                        }
                        var bubblePhotoBase64: String?
                        if (_stmt.isNull(_cursorIndexOfBubblePhotoBase64)) {
                            bubblePhotoBase64 = null
                        } else {
                            bubblePhotoBase64 = _stmt.getText(_cursorIndexOfBubblePhotoBase64)
                        }
                        builder.add(
                            SignatureEntity(
                                id = id,
                                sessionId = sessionId,
                                vectorDataJson = vectorDataJson,
                                pngPath = pngPath,
                                createdAt = createdAt,
                                themeId = themeId,
                                animationId = animationId,
                                wallPositionJson = wallPositionJson,
                                bubblePhotoBase64 = bubblePhotoBase64
                            )
                        )
                    }
                } finally {
                    _stmt.close()
                }
                // A session with no rows yields an empty list, never null.
                return builder as Any
            }
            else -> {
                val b1 = sessionId
                val _connection = p0 as SQLiteConnection
                // Every kind other than 0, 1 and 2 lands in this branch.
                val _stmt = _connection.prepare("DELETE FROM signatures WHERE sessionId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindText(_argIndex, b1)
                    // A single step runs the delete; no row count is read, and the branch returns
                    // Unit.
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
            }
        }
    }
}
