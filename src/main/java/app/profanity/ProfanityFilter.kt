package app.profanity

import java.text.Normalizer
import kotlin.jvm.internal.Ref

/**
 * Word lists, patterns and token normalization used to detect profanity.
 */
internal object ProfanityFilter {

    /** Token pattern for English and mixed content. */
    val TOKEN_PATTERN = Regex(
        /* pattern = */ "[A-Za-z0-9@!\\$]+"
    )

    val DIACRITIC_PATTERN = Regex(
        /* pattern = */ "\\p{Mn}+"
    )

    val NON_LETTER_PATTERN = Regex(
        /* pattern = */ "[^a-z]"
    )

    val REPEATED_CHAR_PATTERN = Regex(
        /* pattern = */ "(.)\\1{2,}"
    )

    /** English blocklist in normalized form. */
    val lazyEnglishBlocklist = lazy {
        // The entries go through the same normalize as incoming tokens, so both sides compare in
        // one form.
        ENGLISH_BLOCKLIST.map { word -> normalize(word) }.toSet()
    }

    /**
     * Chinese entries are kept exactly as written, without normalization.
     */
    val lazyChineseBlocklist = lazy {
        CHINESE_BLOCKLIST.toSet()
    }

    // English blocklist
    val ENGLISH_BLOCKLIST =
        listOf(
            "asshole",
            "bastard",
            "bitch",
            "cunt",
            "damn",
            "diu",
            "diulei",
            "fuck",
            "hamgaa",
            "hamgachan",
            "pk",
            "pokgai",
            "pukgai",
            "shag",
            "shit",
        )

    // Chinese blocklist
    val CHINESE_BLOCKLIST =
        listOf(
            "\u5c4c",
            "\ud863\udcd2",
            "\u649a",
            "\u4ec6\u8857",
            "\u519a\u5bb6\u5277",
            "\u519a\u5bb6\u94f2",
            "\u95aa",
            "\ud863\udccd",
            "\u50bb\u95aa",
            "\u64cd\u4f60",
            "\u5e72\u4f60",
        )

    /**
     * Leet-speak character map. Keys are leet chars, values are normalized letters.
     */
    val LEET_MAP = mapOf(
        '0' to 'o',
        '1' to 'i',
        '3' to 'e',
        '4' to 'a',
        '5' to 's',
        '7' to 't',
        '8' to 'b',
        '@' to 'a',
        '$' to 's',
        '!' to 'i',
    )

    /**
     * Masks blocklisted words in a signature's [text]: English tokens whose normalized form is
     * listed, and every Chinese entry wherever it occurs, one asterisk per code point.
     */
    fun mask(text: String): String {
        val flag = Ref.BooleanRef()
        val english = TOKEN_PATTERN.replace(text, MatchReplacer(flag, 1))
        // Longer entries first, so an entry that contains a shorter one is masked whole.
        val chinese = Regex(lazyChineseBlocklist.value.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) })
        return chinese.replace(english, MatchReplacer(flag, 0))
    }

    /**
     * Lowercases [text], strips diacritics, maps leet-speak characters to letters,
     * drops a trailing digit from 1 to 6, removes non-letters and shortens runs of
     * three or more equal characters.
     */
    @JvmStatic
    fun normalize(text: String): String {
        val lowercase = text.lowercase()

        // NFKD splits accented letters so the diacritic marks can be removed
        val normalized = DIACRITIC_PATTERN.replace(Normalizer.normalize(lowercase, Normalizer.Form.NFKD), "")

        val flattened = buildString {
            for (index in normalized.indices) {
                val origChar = normalized[index]
                // A final digit from 1 to 6 is dropped before leet mapping, so "shit1" becomes
                // "shit". A digit elsewhere is mapped instead, so "sh1t" also becomes "shit".
                if (!(index == normalized.lastIndex && origChar in '1'..'6')) {
                    append(LEET_MAP[origChar] ?: origChar)
                }
            }
        }
        // Digits outside LEET_MAP, such as 2, 6 and 9, and any remaining non a-z characters are
        // removed here.
        val lettersOnly = NON_LETTER_PATTERN.replace(flattened, "")
        // A run of three or more collapses to one character, so "shiiiit" becomes "shit". A pair
        // such as "ss" is left intact.
        return REPEATED_CHAR_PATTERN.replace(lettersOnly) { match -> match.groupValues[1] }
    }
}
