package app.signature2

import E0.S_2
import Z.D_2
import a.a_2
import com.quatetix.wall.data.AuroraDatabase_Impl
import d0.m_2
import d0.n_2
import d0.p_2
import kotlin.concurrent.withLock

/**
 * The first hash passed to the base must stay equal to the identity hash written into
 * room_master_table in the create step below.
 */
class SignatureDatabaseOpenDelegate(
    @JvmField val database: AuroraDatabase_Impl,
) : D_2(2, "6d114284c1f681f8544f0390a6896e19", "1bca099cfdd87c7b7dddf915ccce57df") {
    override fun a(connection: f0.a_2) {
        // Column names, types and nullability here must match the expected map in the validation
        // method, or every open reports a mismatch.
        o1.b.p(connection, "CREATE TABLE IF NOT EXISTS `signatures` (`id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `vectorDataJson` TEXT NOT NULL, `pngPath` TEXT, `createdAt` INTEGER NOT NULL, `themeId` TEXT NOT NULL, `animationId` TEXT NOT NULL, `wallPositionJson` TEXT, `bubblePhotoBase64` TEXT, PRIMARY KEY(`id`))")
        o1.b.p(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps room_master_table at a single row even if this
        // runs again.
        o1.b.p(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6d114284c1f681f8544f0390a6896e19')")
    }

    override fun b(connection: f0.a_2) {
        o1.b.p(connection, "DROP TABLE IF EXISTS `signatures`")
    }

    override fun c(connection: f0.a_2) = Unit

    override fun d(connection: f0.a_2) {
        val tracker = database.d()
        val config = tracker.c
        val isQueryOnly = connection.M("PRAGMA query_only").use { stmt ->
            stmt.C()
            stmt.t()
        }
        if (!isQueryOnly) {
            o1.b.p(connection, "PRAGMA temp_store = MEMORY")
            o1.b.p(connection, "PRAGMA recursive_triggers = 1")
            // Dropping first means the log table is always recreated empty, so no invalidated
            // flags carry over from an earlier connection.
            o1.b.p(connection, "DROP TABLE IF EXISTS room_table_modification_log")
            if (config.d) {
                o1.b.p(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            } else {
                o1.b.p(connection, a3.r_2.h0("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)", "TEMP", ""))
            }
            config.h.a.withLock {
                config.h.d = true
            }
        }
        // Throws IllegalStateException when tracker.h is null, even if tracker.i is null too.
        synchronized(tracker.j) { tracker.i?.a(tracker.h ?: throw IllegalStateException("Required value was null.")) }
    }

    override fun e(connection: f0.a_2) = Unit

    /**
     * Names are collected into a list first and dropped only after the sqlite_master cursor is
     * closed, so no DROP runs while that query is still open.
     */
    override fun f(connection: f0.a_2) {
        val triggerNames = buildList {
            connection.M("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { stmt ->
                while (stmt.C()) add(stmt.j(0))
            }
        }
        for (name in triggerNames) {
            if (a3.r_2.j0(name, "room_fts_content_sync_")) o1.b.p(connection, "DROP TRIGGER IF EXISTS $name")
        }
    }

    override fun g(connection: f0.a_2): S_2 {
        val expected = p_2(
            LinkedHashMap<String, m_2>().apply {
                put("id", m_2("id", "TEXT", true, 1, null, 1))
                put("sessionId", m_2("sessionId", "TEXT", true, 0, null, 1))
                put("vectorDataJson", m_2("vectorDataJson", "TEXT", true, 0, null, 1))
                put("pngPath", m_2("pngPath", "TEXT", false, 0, null, 1))
                put("createdAt", m_2("createdAt", "INTEGER", true, 0, null, 1))
                put("themeId", m_2("themeId", "TEXT", true, 0, null, 1))
                put("animationId", m_2("animationId", "TEXT", true, 0, null, 1))
                put("wallPositionJson", m_2("wallPositionJson", "TEXT", false, 0, null, 1))
                put("bubblePhotoBase64", m_2("bubblePhotoBase64", "TEXT", false, 0, null, 1))
            },
            LinkedHashSet(),
            LinkedHashSet(),
        )
        val actual = connection.M("PRAGMA table_info(`signatures`)").use { stmt ->
            if (!stmt.C()) return@use F2.u.a
            val colName = a_2.G(stmt, "name")
            val colType = a_2.G(stmt, "type")
            val colNotNull = a_2.G(stmt, "notnull")
            val colPk = a_2.G(stmt, "pk")
            val colDefault = a_2.G(stmt, "dflt_value")
            val results = G2.g_2<String, m_2>()
            do {
                val name = stmt.j(colName)
                // A notnull value other than 0 counts as NOT NULL, and a SQL NULL default stays
                // null instead of becoming text.
                results[name] = m_2(name, stmt.j(colType), stmt.m(colNotNull) != 0L, stmt.m(colPk).toInt(), if (stmt.z(colDefault)) null else stmt.j(colDefault), 2)
            } while (stmt.C())
            results.b()
        }
        val fks = connection.M("PRAGMA foreign_key_list(`signatures`)").use { stmt ->
            val id = a_2.G(stmt, "id")
            val seq = a_2.G(stmt, "seq")
            val table = a_2.G(stmt, "table")
            val onDelete = a_2.G(stmt, "on_delete")
            val onUpdate = a_2.G(stmt, "on_update")
            val rows = j2.A_2.L(stmt)
            // All rows are read once for the column lists, then the statement is reset so the loop
            // below can walk them again.
            stmt.reset()
            val results = G2.j_2<n_2>()
            while (stmt.C()) {
                // Only the seq 0 row adds a key, so a multi-column foreign key yields one entry
                // that lists all of its columns.
                if (stmt.m(seq) != 0L) continue
                val fkId = stmt.m(id).toInt()
                results.add(n_2(stmt.j(table), stmt.j(onDelete), stmt.j(onUpdate), buildList { rows.filter { it.a == fkId }.forEach { add(it.c) } }, buildList { rows.filter { it.a == fkId }.forEach { add(it.d) } }))
            }
            j2.A_2.a(results)
        }
        val indices = connection.M("PRAGMA index_list(`signatures`)").use { stmt ->
            val nameCol = a_2.G(stmt, "name")
            val originCol = a_2.G(stmt, "origin")
            val uniqueCol = a_2.G(stmt, "unique")
            // If any needed column is absent, the whole index set is null.
            if (nameCol == -1 || originCol == -1 || uniqueCol == -1) return@use null
            val results = G2.j_2<d0.o_2>()
            while (stmt.C()) {
                // Only indices with origin "c" (made by CREATE INDEX) are compared, so the
                // automatic indices for the primary key and UNIQUE constraints are ignored.
                if ("c" != stmt.j(originCol)) continue
                // One index that cannot be read makes the whole set null.
                results.add(j2.A_2.N(connection, stmt.j(nameCol), stmt.m(uniqueCol) == 1L) ?: return@use null)
            }
            j2.A_2.a(results)
        }
        return if (expected != p_2(actual, fks, indices)) S_2("signatures(com.quatetix.wall.data.SignatureEntity).\n Expected:\n${expected}\n Found:\n${p_2(actual, fks, indices)}", false) else S_2(null, true)
    }
}
