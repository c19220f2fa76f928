/*
 * Wraps a listener registration so that it can be held and removed as a Removable. remove()
 * forwards to the registration. The function delegate is the registration's bound remove
 * reference, and equals() and hashCode() both use it, so two adapters over the same registration
 * compare equal. Every kind value takes the same path.
 */
package app.session2

import com.google.firebase.firestore.ListenerRegistration
import kotlin.jvm.internal.FunctionAdapter

// Adapts a listener registration's remove() to Removable; equality follows the bound remove reference.
internal class RemoveFunctionAdapter(
    private val target: ListenerRegistration,
    private val kind: Int,
) : Removable, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        when (kind) {
            0 -> target::remove
            1 -> target::remove
            else -> target::remove
        }

    /**
     * Equal only to another Removable that is also a FunctionAdapter with an equal delegate; any
     * other object, including null, gives false.
     */
    override fun equals(other: Any?): Boolean =
        when (kind) {
            0 -> if (other is Removable && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false
            1 -> if (other is Removable && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false
            else -> if (other is Removable && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate() else false
        }

    override fun hashCode(): Int =
        when (kind) {
            0 -> getFunctionDelegate().hashCode()
            1 -> getFunctionDelegate().hashCode()
            else -> getFunctionDelegate().hashCode()
        }

    override fun remove() {
        when (kind) {
            0 -> target.remove()
            1 -> target.remove()
            else -> target.remove()
        }
    }
}
