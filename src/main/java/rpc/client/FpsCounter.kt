package rpc.client

import android.content.Context

/**
 * Frame counter of the signature pad (kind 1): the window start, frames counted in it and the
 * last rate shown.
 */
class FpsCounter(val kind: Int) {
    var lastFrameTime: Any? = null
    var frameCount = 0
    var fps = 0

    // The same merged class is cloud-messaging's Rpc metadata (GmsRpcClient), built from a context.
    @JvmField var context: Context? = null
    @JvmField var versionCode = 0

    constructor(context: Context) : this(0) {
        this.context = context
    }

    fun implementationType(): Int = 0
}
