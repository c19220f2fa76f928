// Stands in for Firebase Functions internals: the client's URL parts and call, the call context and options.
package functions

class CallContext
class CallOptions
class FunctionsClient(val urlFormat: String, val project: String, val region: String, val origin: String?) {
    fun call(url: java.net.URL, data: Map<*, *>?, context: CallContext?, options: CallOptions?): Any? = null
}
