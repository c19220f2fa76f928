// Stands in for Play services measurement and firebase-common internals that the merged app.config classes call.
package app.config

class ConfigRepository(val service: Service, val runtime: Any, val configCache: Cache) {
    class Service(val database: Store)
    class Store { fun readConfig(packageName: String): app.common.RegistrationState? = null }
    class Cache(val lock: Any, val entries: Entries)
    class Entries(val map: Any)
    fun checkReady() {}
    fun parseConfig(packageName: String, payload: ByteArray): Any? = null
    fun storeConfig(packageName: String, config: Any?) {}
}

object Components { fun requireInitialized(value: Any?) {} }

class AppRuntime(val logger: Logger) {
    class Logger(val verbose: Channel)
    class Channel { fun log(value: Any?, message: String) {} }
    companion object { fun requireInitialized(value: Any?) {} }
}

object MeasurementFlags { val all: Any? = null }
object FlagRegistry { val all: Any? = null }

interface ValueSupplier { fun get(): Any? }

interface RainFrame { fun wrapComponents(registrar: com.google.firebase.components.ComponentRegistrar): List<component.Component<*>> }
