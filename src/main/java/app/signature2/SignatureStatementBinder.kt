package app.signature2

import N0.g_2
import f0.c_2

// Binds the nine columns of a SignatureEntity to a prepared statement.
internal class SignatureStatementBinder(val kind: Int) : g_2() {
    override fun F(statement: c_2, entity: Any?) {
        val v = entity as SignatureEntity
        statement.o(1, v.id)
        statement.o(2, v.sessionId)
        statement.o(3, v.vectorDataJson)
        // Nullable columns 4, 8 and 9 go through b when null and o otherwise, so positions must
        // keep matching the column order.
        if (v.pngPath == null) statement.b(4) else statement.o(4, v.pngPath)
        statement.k(v.createdAt)
        statement.o(6, v.themeId)
        statement.o(7, v.animationId)
        if (v.wallPositionJson == null) statement.b(8) else statement.o(8, v.wallPositionJson)
        if (v.bubblePhotoBase64 == null) statement.b(9) else statement.o(9, v.bubblePhotoBase64)
    }
}
