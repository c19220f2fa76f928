package app.labels

import app.graphics.scene.DrawMode

/** Spoken name of a wall design, for content and state descriptions. */
fun DrawMode.toDescription(): String = label
