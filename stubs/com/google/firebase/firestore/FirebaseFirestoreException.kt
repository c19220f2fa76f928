// Stands in for com.google.firebase.firestore.FirebaseFirestoreException.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    /**
     * Only NOT_FOUND here; Firestore's enum has every gRPC status code.
     */
    enum class Code { NOT_FOUND }
}
