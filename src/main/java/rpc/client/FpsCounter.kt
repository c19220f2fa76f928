package rpc.client

import android.content.Context

/**
 * Merged class. Kind 1 is the signature pad's frame counter: the window start, the frames counted
 * in it and the last rate shown. The Context constructor is the cloud-messaging Rpc's Metadata,
 * whose members here only stand in for the library's (no job reaches them).
 */
class FpsCounter(val kind: Int) {
    var lastFrameTime: Any? = null
    var frameCount = 0
    var fps = 0

    lateinit var context: Context
    @JvmField var versionCode = 0

    constructor(context: Context) : this(0) {
        this.context = context
    }

    fun implementationType(): Int = 0
}
