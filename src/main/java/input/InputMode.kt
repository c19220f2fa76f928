/*
 * Defines the two signing input modes and maps each to panel flags, so exactly one of the pad
 * panel and the join panel is shown.
 */
package input

/** Where guests sign: on the TV's own pad, or on their phones through a remote session. */
enum class InputMode {
    LOCAL,
    REMOTE,
}

/** Which input surfaces a mode shows: the pad panel and the remote join panel. */
data class InputModeFlags(val local: Boolean, val remote: Boolean) {
    companion object {
        fun forMode(mode: InputMode) = InputModeFlags(mode == InputMode.LOCAL, mode == InputMode.REMOTE)
    }
}

/** The input mode the settings chose. */
class InputModeState(var mode: InputMode)
