// Stands in for an unidentified abstract class of DataStore's shaded protobuf-lite (j_2, as the code names it), DefaultMessage's base.
package androidx.datastore.preferences.protobuf

abstract class j_2
