// Stands in for firebase-common's ComponentFactory (internal; compiles only).
package components

import container.DependencyContainer

interface InstanceFactory {
    fun create(componentContainer: DependencyContainer): Any
}
