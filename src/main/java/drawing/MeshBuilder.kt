/*
 * Holds the marching-squares lookup that SignatureTextureTask indexes by corner case to find which
 * cell edges a contour crosses.
 */
package drawing

/**
 * Marching-squares edge table. A cell's case has bits tl = 1, tr = 2, br = 4, bl = 8 for its
 * inside corners; its entry lists pairs of crossed edges (0 top, 1 right, 2 bottom, 3 left),
 * each pair running with the inside on the same side.
 */
object MeshBuilder {
    /**
     * Cases 5 (tl and br inside) and 10 (tr and bl) are the saddles, each listing two segments
     * that keep the inside corners apart.
     */
    @JvmField
    val edgeSegments: Array<IntArray> = arrayOf(
        intArrayOf(),
        intArrayOf(3, 0),
        intArrayOf(0, 1),
        intArrayOf(3, 1),
        intArrayOf(1, 2),
        intArrayOf(3, 0, 1, 2),
        intArrayOf(0, 2),
        intArrayOf(3, 2),
        intArrayOf(2, 3),
        intArrayOf(2, 0),
        intArrayOf(0, 1, 2, 3),
        intArrayOf(2, 1),
        intArrayOf(1, 3),
        intArrayOf(1, 0),
        intArrayOf(0, 3),
        intArrayOf(),
    )
}
