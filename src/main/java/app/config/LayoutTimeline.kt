/*
 * Plays entrances strictly one after another. pin adds an id to the queue, sync drops ids that
 * left the wall, and current advances the head by time, starting each new head only when its ready
 * check passes.
 */
package app.config

import app.graphics.scene.Frame

/**
 * Entrance animations of pinned signatures, played one at a time for [durationMs] each. Queued
 * and playing ids stay in [active], so the designs leave them out of their normal layout.
 */
class LayoutTimeline(private val durationMs: Long) {

    /** Queued entrances by id in pin order; the first one is the one playing. */
    val active = LinkedHashMap<String, Frame>()

    /** When the first entrance started, or -1 while it waits to start. */
    private var startedAt = -1L

    /** Queues an entrance from ([fromX], [fromY]), fractions of the view; an id is queued once. */
    fun pin(id: String, fromX: Float, fromY: Float) {
        // A repeated pin keeps the first origin and queue place; LinkedHashMap order makes the
        // first pinned id play first.
        if (id !in active) active[id] = Frame(id, fromX, fromY, 0L)
    }

    /** Forgets the entrances of ids that are no longer on the wall. */
    fun sync(ids: Collection<String>) {
        val playing = active.keys.firstOrNull()
        active.keys.retainAll(ids.toSet())
        // If the playing head was removed, the new head must wait for ready and start from zero.
        if (active.keys.firstOrNull() != playing) startedAt = -1L
    }

    fun clear() {
        active.clear()
        startedAt = -1L
    }

    /**
     * The entrance playing at [now] with its elapsed time, or null. A finished one is dropped and
     * the next starts; an entrance starts only once [ready] accepts its id.
     */
    fun current(now: Long, ready: (String) -> Boolean): Frame? {
        // Loops so that a finished head is dropped and its successor starts in the same call. With
        // duration 1000, start 0 and now 2500, the head is dropped, the next starts at 2500 and
        // returns elapsed 0.
        while (true) {
            val head = active.values.firstOrNull() ?: return null
            if (startedAt < 0L) {
                if (!ready(head.id)) return null
                startedAt = now
            }
            // A now earlier than the recorded start counts as 0 elapsed.
            val elapsed = (now - startedAt).coerceAtLeast(0L)
            if (elapsed < durationMs) return head.copy(elapsed = elapsed)
            active.remove(head.id)
            startedAt = -1L
        }
    }
}
