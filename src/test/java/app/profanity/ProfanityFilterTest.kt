package app.profanity

import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfanityFilterTest {

    @Test
    fun normalizeFoldsCaseDiacriticsLeetTrailingDigitAndRuns() {
        assertEquals("shit", ProfanityFilter.normalize("SH1T"))
        assertEquals("shit", ProfanityFilter.normalize("shit1"))
        assertEquals("shit", ProfanityFilter.normalize("shiiiit"))
        assertEquals("cafe", ProfanityFilter.normalize("Café"))
        assertEquals("glass", ProfanityFilter.normalize("glass"))
    }

    @Test
    fun replacerMasksOnlyBlockedTokensUnlessModeZero() {
        val flag = Ref.BooleanRef()
        val masked = ProfanityFilter.TOKEN_PATTERN.replace("hello sh!t world", MatchReplacer(flag, 1))
        assertEquals("hello **** world", masked)
        assertTrue(flag.element)

        val clean = Ref.BooleanRef()
        assertEquals("hello world", ProfanityFilter.TOKEN_PATTERN.replace("hello world", MatchReplacer(clean, 1)))
        assertFalse(clean.element)
        assertEquals("*****", ProfanityFilter.TOKEN_PATTERN.replace("hello", MatchReplacer(clean, 0)))
        assertTrue(clean.element)
    }
}
