// Stands in for firebase-common's Qualified (internal; compiles only).
package components

class QualifiedKey(val qualifier: Class<*>, val type: Class<*>)
