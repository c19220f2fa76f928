package live

import core.Dispatcher
import kit.SessionCallbacks
import session.SessionChannel
import wall.ListenerHandle

/**
 * The remote session's listeners: [pending] holds the registered ones while the hub is open;
 * [closed] and [pending] change only under [lock].
 */
class ListenerHub(val channel: SessionChannel, val dispatcher: Dispatcher, val callbacks: SessionCallbacks) {
    val lock = Any()
    var closed = false
    val pending = ArrayList<ListenerHandle>()
}
