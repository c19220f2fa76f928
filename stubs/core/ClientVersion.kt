// Stands in for Firebase Auth's client version.
package core

class ClientVersion(val number: Int)
