package kit

/** What the remote session reports back to (its owner and its hub). */
interface SessionCallbacks
