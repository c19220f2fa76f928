/*
 * Holds the pad's ink colours in display order as 0..255 RGB triples, with the default ink first
 * so it is index 0.
 */
package drawing

import ink.InkColor

/** The 16 ink colours the pad offers, shown as two rows of eight. */
object InkPalette {
    val colors: List<InkColor> = listOf(
        InkColor.DEFAULT,
        InkColor(35, 205, 230),
        InkColor(66, 133, 244),
        InkColor(124, 77, 255),
        InkColor(233, 30, 99),
        InkColor(244, 67, 54),
        InkColor(255, 152, 0),
        InkColor(255, 235, 59),
        InkColor(139, 195, 74),
        InkColor(0, 200, 83),
        InkColor(0, 150, 136),
        InkColor(3, 169, 244),
        InkColor(255, 128, 171),
        InkColor(255, 215, 0),
        InkColor(189, 189, 189),
        InkColor(121, 85, 72),
    )
}
