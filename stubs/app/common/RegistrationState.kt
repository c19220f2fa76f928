// Stands in for the Play services measurement config row (its raw payload) that EntryCache reads.
package app.common

class RegistrationState(val payload: Any?)
