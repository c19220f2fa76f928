// Stands in for com.google.firebase.firestore.FieldPath (documentId() only).
package com.google.firebase.firestore

class FieldPath private constructor(internal val name: String) {
    companion object {
        internal const val ID = "__name__"

        @JvmStatic
        fun documentId() = FieldPath(ID)
    }
}
