package core

import android.os.Handler
import android.os.Looper

/** Runs the remote session's callbacks on the main thread. */
class Dispatcher {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }
}
