/*
 * Tells Room how to create, drop, prepare for migration and verify the single signatures table at
 * database version 2. Room calls createAllTables for a new database and dropAllTables on a
 * destructive rebuild. onPreMigrate removes full-text-search sync triggers before migrations run.
 * onValidateSchema compares the live table against the expected column layout. onOpen hands the
 * connection to the database's invalidation tracker.
 */
package app.signature2

import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegate.ValidationResult
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.quatetix.wall.data.AuroraDatabase_Impl

class SignatureDatabaseOpenDelegate(
    @JvmField val database: AuroraDatabase_Impl,
) : RoomOpenDelegate(2, "6d114284c1f681f8544f0390a6896e19", "1b0e677174a23e452d46b4b185b97b48") {
    override fun createAllTables(connection: SQLiteConnection) {
        // The columns and nullability here must stay in step with the expected TableInfo in
        // onValidateSchema, or validation fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `signatures` (`id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `vectorDataJson` TEXT NOT NULL, `pngPath` TEXT, `createdAt` INTEGER NOT NULL, `themeId` TEXT NOT NULL, `animationId` TEXT NOT NULL, `wallPositionJson` TEXT, `bubblePhotoBase64` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the same identity hash passed to the superclass constructor, which Room compares
        // on later opens to detect a changed schema.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d114284c1f681f8544f0390a6896e19')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `signatures`")
    }

    override fun onCreate(connection: SQLiteConnection) = Unit

    override fun onOpen(connection: SQLiteConnection) {
        database.initInvalidationTracker(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) = Unit

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Trigger names are collected first and dropped afterwards, so no statement runs while the
        // query statement is still open.
        val triggerNames = buildList {
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { stmt ->
                while (stmt.step()) add(stmt.getText(0))
            }
        }
        for (name in triggerNames) {
            if (name.startsWith("room_fts_content_sync_")) connection.execSQL("DROP TRIGGER IF EXISTS $name")
        }
    }

    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val expected = TableInfo(
            "signatures",
            LinkedHashMap<String, Column>().apply {
                // Column arguments are name, SQL type, not-null flag, primary-key position (1 only
                // for id), default value and creation source.
                put("id", Column("id", "TEXT", true, 1, null, 1))
                put("sessionId", Column("sessionId", "TEXT", true, 0, null, 1))
                put("vectorDataJson", Column("vectorDataJson", "TEXT", true, 0, null, 1))
                put("pngPath", Column("pngPath", "TEXT", false, 0, null, 1))
                put("createdAt", Column("createdAt", "INTEGER", true, 0, null, 1))
                put("themeId", Column("themeId", "TEXT", true, 0, null, 1))
                put("animationId", Column("animationId", "TEXT", true, 0, null, 1))
                put("wallPositionJson", Column("wallPositionJson", "TEXT", false, 0, null, 1))
                put("bubblePhotoBase64", Column("bubblePhotoBase64", "TEXT", false, 0, null, 1))
            },
            LinkedHashSet(),
            LinkedHashSet(),
        )
        val found = TableInfo.read(connection, "signatures")
        // The comparison also covers the empty expected foreign-key and index sets. Any difference
        // returns a failure message containing both table descriptions.
        return if (expected != found) ValidationResult(false, "signatures(com.quatetix.wall.data.SignatureEntity).\n Expected:\n${expected}\n Found:\n${found}") else ValidationResult(true, null)
    }
}
