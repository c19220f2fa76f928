// Stands in for Firestore core internals: the remote serializer.
package firestore.core

class Serializer {
    /**
     * Always null here; Firestore's remote serializer builds a Write proto.
     */
    fun encodeMutation(mutation: mutation.Mutation): Any? = null
    companion object { fun encodeTimestamp(time: com.google.firebase.Timestamp): Any? = null }
}

