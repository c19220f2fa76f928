// Stands in for Firestore core internals (user data parsing, core transaction, client, remote serializer),
// and for the obfuscated internal members that FirestoreWriteOperation calls on the public classes.
package firestore.core

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Transaction

class UserDataAccumulator(dataSource: Int, unused: Int) {
    val fieldMask = HashSet<Any?>()
    val fieldTransforms = ArrayList<Any?>()
    fun rootContext(): Any? = null
}
class CoreTransaction {
    var committed = false
    val mutations = ArrayList<mutation.Mutation>()
    val writtenDocs = HashSet<model.DocKey>()
    fun preconditionFor(key: model.DocKey) = mutation.Precondition(null, null)
}
class Serializer {
    fun encodeMutation(mutation: mutation.Mutation): Any? = null
    companion object { fun encodeTimestamp(time: com.google.firebase.Timestamp): Any? = null }
}

fun FirebaseFirestore.e(documentRef: DocumentReference) {}
val FirebaseFirestore.g get() = convert.DataConverter(null)
val DocumentReference.key get() = model.DocKey(id)
val Transaction.firestore: Any? get() = FirebaseFirestore.getInstance()
val Transaction.core: Any? get() = CoreTransaction()
