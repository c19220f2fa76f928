/*
 * A closed set of outcomes, so a when over a decision can cover all three without an else.
 */
package remote

import app.signature.Draft

/** What becomes of a remote request: placed on the wall, marked rejected, or left alone. */
sealed interface RequestDecision {
    data class Accepted(val signature: Draft) : RequestDecision

    data object Rejected : RequestDecision

    data object Ignored : RequestDecision
}
