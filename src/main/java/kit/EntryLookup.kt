/*
 * Checks a signature id against a fixed record map: an unknown id gives false, and a known one is
 * passed to the renderer held as the owner client's context, whose prepare result is returned.
 */
package kit

import app.graphics.scene.SignatureInkRenderer
import app.graphics.scene.WallSignatureRecord
import rpc.client.GmsRpcClient

/**
 * Start condition of a galaxy entrance (kind 7, the only one used): the signature is still on
 * the wall and its ink mesh, which this starts building, is ready.
 */
class EntryLookup(val kind: Int, val byId: Map<String, WallSignatureRecord>, val owner: GmsRpcClient) : (String) -> Boolean {
    override fun invoke(id: String): Boolean {
        val record = byId[id] ?: return false
        return (owner.context as SignatureInkRenderer).prepare(record)
    }
}
