// Stands in for firebase-common component internals: ComponentFactory, Qualified and the tracing wrapper of ComponentMonitor (DispatchFactory).
package factory

class DispatchFactory(val kind: Int, val key: String, val component: component.Component<*>)

interface ComponentFactory<T> { fun create(container: components.Container): T }
class QualifiedKey<T>(val qualifier: Class<out Annotation>, val type: Class<T>)
