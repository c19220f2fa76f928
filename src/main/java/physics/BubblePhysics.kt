/*
 * Keeps the bubble page's bodies and the view size, with two collision steps: confine works
 * against the width and height fields, and resolve separates one pair, sharing the push unless one
 * body is an anchor.
 */
package physics

import app.graphics.scene.Body
import kotlin.math.sqrt

/** Bodies of the bubble page and the size and clock they were simulated with. */
class BubblePhysics {
    val cache = HashMap<String, Body>()
    var bubbles: List<Body> = emptyList()
    var lastTime: Long? = null
    var width = 0
    var height = 0

    /** Keeps [body] inside the view, [margin] from the edges, bouncing it off the wall it hit. */
    fun confine(body: Body, margin: Float) {
        // When the view is narrower than 2 × inset, maxOf pins x at inset, so the body stays at
        // the left edge.
        val inset = body.radius + margin
        // Velocity is set by sign rather than negated, so a body already moving back inward keeps
        // its direction.
        if (body.x < inset) { body.x = inset; body.vx = kotlin.math.abs(body.vx) }
        if (body.x > width - inset) { body.x = maxOf(inset, width - inset); body.vx = -kotlin.math.abs(body.vx) }
        if (body.y < inset) { body.y = inset; body.vy = kotlin.math.abs(body.vy) }
        if (body.y > height - inset) { body.y = maxOf(inset, height - inset); body.vy = -kotlin.math.abs(body.vy) }
    }

    companion object {
        /**
         * Pushes overlapping [a] and [b] apart to [margin] between their edges and lets them
         * bounce; an anchor [b] does not move. Returns whether they overlapped.
         */
        fun resolve(a: Body, b: Body, margin: Float, isAnchor: Boolean): Boolean {
            var dx = a.x - b.x
            var dy = a.y - b.y
            var distance = sqrt(dx * dx + dy * dy)
            // Radii 10 and 10, margin 4 and centres 20 apart give an overlap of 4.
            val overlap = a.radius + b.radius + margin - distance
            if (overlap <= 0f) return false
            // Coincident centres have no direction, so the push goes along +x.
            if (distance < 1e-3f) {
                dx = 1f
                dy = 0f
                distance = 1f
            }
            val nx = dx / distance
            val ny = dy / distance
            val share = if (isAnchor) 1f else 0.5f
            a.x += nx * overlap * share
            a.y += ny * overlap * share
            // A negative approach means the bodies are closing along the normal; separating pairs
            // keep their velocities.
            val approach = (a.vx - b.vx) * nx + (a.vy - b.vy) * ny
            if (approach < 0f) {
                // With share 0.5 the two normal speeds swap, as in an equal-mass elastic bounce;
                // an anchor's share of 1 reflects a's relative velocity off b.
                a.vx -= approach * nx * share * 2f
                a.vy -= approach * ny * share * 2f
            }
            if (!isAnchor) {
                b.x -= nx * overlap * share
                b.y -= ny * overlap * share
                if (approach < 0f) {
                    b.vx += approach * nx
                    b.vy += approach * ny
                }
            }
            return true
        }
    }
}
