// Stands in for firebase-common component factories: the tracing wrapper of ComponentMonitor (DispatchFactory).
package factory

class DispatchFactory(val kind: Int, val key: String, val component: component.Component<*>)
