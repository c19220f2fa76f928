// Stands in for firebase-common's ComponentContainer.
package container

interface DependencyContainer { fun get(key: components.QualifiedKey<*>): Any? }
