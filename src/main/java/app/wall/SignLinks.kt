package app.wall

import java.security.MessageDigest

/** The links of remote signing: a session document is keyed by the hash of its join code. */
object SignLinks {
    /** SHA-256 of the code as 64 lowercase hex digits. */
    fun hash(code: String): String =
        MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The page a phone opens to sign into the session of [code]; the code stays in the fragment. */
    fun joinUrl(code: String): String = "https://signing.example/sign#join=$code"
}
