/*
 * Lists the wall designs with their stored keys and labels; only the four graph-layout designs
 * accept arriving signatures.
 */
package app.graphics.scene

/**
 * The wall designs. [id] is the key stored in appearance documents (wallStyle).
 */
enum class DrawMode(val id: String, val label: String) {
    /**
     * fromKey matches stored documents against these ids, so renaming an id makes old documents
     * read as null.
     */
    GRID("grid", "Grid"),
    SPHERE("sphere", "Sphere"),
    DRIFT("drift", "Drift"),
    CASCADE("cascade", "Cascade"),
    GALAXY("galaxy", "Galaxy"),
    LEAVES("leaves", "Leaves"),
    RAIN("rain", "Rain"),
    BUBBLE("bubble", "Bubbles");

    /** The designs that play a queued entrance for a pinned signature (LayoutTimeline). */
    fun usesGraphLayout(): Boolean = this == GALAXY || this == LEAVES || this == RAIN || this == BUBBLE

    /** Whether signatures queued for the wall can be shown arriving in this design. */
    fun acceptsSignatures(): Boolean = usesGraphLayout()

    /**
     * True for every design except GRID.
     */
    fun differsFromDefault(): Boolean = this != GRID

    companion object {
        /**
         * Keys match exactly and case-sensitively, so a null or unknown key such as "Grid" gives
         * null.
         */
        fun fromKey(key: String?): DrawMode? = entries.firstOrNull { it.id == key }
    }
}
