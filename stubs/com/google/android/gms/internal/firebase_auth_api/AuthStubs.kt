// Stands in for Firebase Auth client internals, under the names that GmsRpcClient's auth branches call.
package com.google.android.gms.internal.firebase_auth_api

interface w_2 { fun f(response: t?); fun zza(s: String?) }
open class t
class E_2(@JvmField val a: Users) : t() { class Users(@JvmField val a: List<Any?>?) }
class G_2(@JvmField val f: Profile?) {
    @JvmField var j: Boolean? = null
    @JvmField var k: model.ProfileExtras? = null
    class Profile(@JvmField val a: List<Any?>?)
}
class L_2(@JvmField val d: String?) { @JvmField var e: String? = null }
class I_2
class x0_2
class r_2(url: String?, context: api.ApiRequestContext)
object J3 { fun C(key: String): String? = null }
object z_2 {
    @JvmField val a = HashMap<String?, Any?>()
    @JvmField val b = HashMap<String?, Any?>()
    fun b(apiKey: String?) {}
}
