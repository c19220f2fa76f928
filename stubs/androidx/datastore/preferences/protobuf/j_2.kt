// Stands in for an unidentified abstract class of DataStore's shaded protobuf-lite (R8 name j_2), DefaultMessage's base.
package androidx.datastore.preferences.protobuf

abstract class j_2
