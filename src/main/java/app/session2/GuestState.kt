/*
 * Mutable per-guest record of answers, registration, a pending submission and schema.
 */
package app.session2

data class GuestState(
    var answers: Map<String, String> = emptyMap(),
    var registered: Boolean = false,
    var pending: ManagedSubmitInput? = null,
    var schema: Long = 0,
)
