package com.google.android.gms.internal.measurement

/**
 * The app's "remote session unavailable" error (the shrinker parked it in this package): the
 * session of [sessionId] is "missing", "closed" or "expired" ([reason]).
 */
class w7(val sessionId: String, val reason: String) : IllegalStateException("Remote session $sessionId is $reason")
