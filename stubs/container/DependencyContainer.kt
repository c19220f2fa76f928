// Stands in for firebase-common's ComponentContainer (internal; compiles only).
package container

import components.QualifiedKey

interface DependencyContainer {
    fun get(key: QualifiedKey): Any?
}
