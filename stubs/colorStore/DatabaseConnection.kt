// Stands in for the unidentified owner of the SQLite connection whose statements EntryCache mode 1 caches.
package colorStore

class DatabaseConnection(val database: androidx.sqlite.SQLiteConnection)
