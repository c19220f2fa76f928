// Stands in for firebase-common's Component and ComponentFactory under the names the code uses.
package component

class Component<T>(val key: String?, val providedInterfaces: Set<T>, val dependencies: Set<Any?>, val instantiation: Int,
                   val type: Int, val factory: Any?, val publishedEvents: Set<Any?>)

interface InstanceFactory { fun createConnectorRegistrar(connector: container.DependencyContainer): Any }
