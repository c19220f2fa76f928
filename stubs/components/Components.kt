// Stands in for firebase-common's component internals (ComponentFactory, Qualified) under the names the code uses.
package components

interface InstanceFactory { fun create(componentContainer: container.DependencyContainer): Any }

class QualifiedKey<T>(val qualifier: Class<out Annotation>, val type: Class<T>)
