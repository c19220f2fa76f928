package app.signature2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

// Binds the nine columns of a SignatureEntity to a prepared statement.
class SignatureStatementBinder(val kind: Int) : EntityInsertAdapter<SignatureEntity>() {
    // Kind 0 saves one signature and replaces a row with the same id; kind 1 restores backups
    // and skips ids that already exist anywhere.
    override fun createQuery(): String =
        "INSERT OR ${if (kind == 0) "REPLACE" else "IGNORE"} INTO `signatures` (`id`,`sessionId`,`vectorDataJson`,`pngPath`,`createdAt`,`themeId`,`animationId`,`wallPositionJson`,`bubblePhotoBase64`) VALUES (?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: SignatureEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sessionId)
        statement.bindText(3, entity.vectorDataJson)
        // Nullable columns 4, 8 and 9 go through bindNull when null and bindText otherwise, so
        // positions must keep matching the column order.
        if (entity.pngPath == null) statement.bindNull(4) else statement.bindText(4, entity.pngPath)
        statement.bindLong(5, entity.createdAt)
        statement.bindText(6, entity.themeId)
        statement.bindText(7, entity.animationId)
        if (entity.wallPositionJson == null) statement.bindNull(8) else statement.bindText(8, entity.wallPositionJson)
        if (entity.bubblePhotoBase64 == null) statement.bindNull(9) else statement.bindText(9, entity.bubblePhotoBase64)
    }
}
