/*
 * Draws each join code uniformly with a SecureRandom from a 31-character alphabet, giving 31^6,
 * about 887 million, possible codes.
 */
package codes

import java.security.SecureRandom

/**
 * Makes join codes for remote signing sessions: six characters from an alphabet without
 * look-alikes (no 0/O or 1/I/L). MainActivity also keeps the ids of pending remote signers in
 * [ids] of another instance.
 */
class CodeGenerator {
    /**
     * Insertion-ordered with no duplicates; next never reads or fills it.
     */
    val ids = LinkedHashSet<String>()
    private val random = SecureRandom()

    fun next(): String = buildString {
        repeat(6) { append(ALPHABET[random.nextInt(ALPHABET.length)]) }
    }

    private companion object {
        const val ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
    }
}
