/*
 * Exposes RegistrationField's companion serializer to Java code as an instance method of a holder
 * object.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class RegistrationFieldSerializerHolder {
   /**
    * Each call returns the same shared serializer that the plugin generates for RegistrationField.
    */
   public final KSerializer serializer() {
      return RegistrationField.Companion.serializer();
   }
}
