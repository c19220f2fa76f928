// Stands in for com.google.firebase.firestore.SetOptions as Transaction.set reads it.
package docs

class WriteOptions(val merge: Boolean) { companion object { @JvmField val DEFAULT = WriteOptions(false) } }
