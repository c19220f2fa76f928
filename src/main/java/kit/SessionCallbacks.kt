package kit

/**
 * A callback of a remote-session listener: called with each new request, or, as the hub's
 * callback, with the failure that ended the session.
 */
typealias SessionCallbacks = (Any?) -> Unit
