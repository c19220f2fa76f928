package remote

/** The remote session of [sessionId] is "missing", "closed" or "expired" ([reason]). */
class RemoteSessionUnavailableException(val sessionId: String, val reason: String) : IllegalStateException("Remote session $sessionId is $reason")
