package app.profanity

import kotlin.jvm.internal.Ref

/**
 * Replacement for regex matches. Mode 0 masks every match; any other mode masks only
 * tokens whose normalized form is on the English blocklist. [flagRef] is set when masking.
 */
class MatchReplacer(
    private val flagRef: Ref.BooleanRef,
    private val mode: Int
) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        when (mode) {
            0 -> {
                // In mode 0 every match sets the flag, whatever its content.
                flagRef.element = true
                val value = match.value
                // There is one asterisk per code point, so a surrogate pair becomes a single
                // asterisk.
                return "*".repeat(value.codePointCount(0, value.length))
            }
            else -> {
                var replacement: String = match.value
                // The token is normalized the same way as the list entries, and the set is built
                // on first use.
                if (ProfanityFilter.normalize(replacement) in ProfanityFilter.lazyEnglishBlocklist.value) {
                    flagRef.element = true
                    replacement = "*".repeat(replacement.codePointCount(0, replacement.length))
                }
                return replacement
            }
        }
    }
}
