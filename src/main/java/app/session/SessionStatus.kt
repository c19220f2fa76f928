/*
 * parseSession upper-cases the stored status, so "open" becomes OPEN; other strings throw.
 */
package app.session

/** The status field of a remote session document ("open" or "closed"). */
enum class SessionStatus {
    OPEN,
    CLOSED,
}
