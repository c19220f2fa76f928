package rpc.client

/**
 * Frame counter of the signature pad (kind 1): the window start, frames counted in it and the
 * last rate shown.
 */
class FpsCounter(val kind: Int) {
    var lastFrameTime: Any? = null
    var frameCount = 0
    var fps = 0
}
