// Stands in for Firestore's mutation model internals.
package mutation

import model.DocKey
import model.MutableDoc
import model.ObjectData

class FieldMask(val fields: Set<Any?>)
class FieldTransform(val fieldPath: Any?, val operation: Operation) { class Operation { fun baseValue(current: Any?): Any? = null } }
class Precondition(val updateTime: Any?, val exists: Boolean?)
open class Mutation(val key: DocKey, val fieldTransforms: List<*>) {
    companion object { fun overlayFor(document: MutableDoc, mask: FieldMask?): Mutation? = null }
}
class PatchMutation(key: DocKey, val value: ObjectData, val mask: FieldMask, val precondition: Precondition, transforms: List<*> = emptyList<Any?>()) : Mutation(key, transforms)
class SetMutation(key: DocKey, val value: ObjectData, val precondition: Precondition, transforms: List<*>) : Mutation(key, transforms)
class MutationBatch(val batchId: Int, val localWriteTime: com.google.firebase.Timestamp, val baseMutations: List<*>, val mutations: List<Mutation>) {
    fun keys(): Set<DocKey> = mutations.map { it.key }.toSet()
    /**
     * Returns the mask unchanged and leaves the document alone, whereas Firestore's batch applies
     * each of its mutations to the document.
     */
    fun applyToLocalView(document: MutableDoc, mask: FieldMask?): FieldMask? = mask
}
