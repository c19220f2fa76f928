// Stands in for the FirebaseApp internals that Firebase Auth's client setup calls.
package app

class AppInstance(val context: android.content.Context, val options: Options) {
    class Options(val apiKey: String?)
    fun checkAlive() {}
    fun getComponent(type: Class<*>): Any? = null
}
