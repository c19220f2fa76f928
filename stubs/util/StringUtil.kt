// Stands in for Firebase Auth's string helper.
package util

object StringUtil { fun concat(a: String, b: String) = a + b }
