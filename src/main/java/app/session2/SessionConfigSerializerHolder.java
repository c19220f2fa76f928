/*
 * Returns the SessionConfigSerializer object, typed as a raw KSerializer, from an instance method
 * that Java code can call.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class SessionConfigSerializerHolder {
   /**
    * Each call returns the same shared SessionConfigSerializer instance.
    */
   public final KSerializer serializer() {
      return SessionConfigSerializer.INSTANCE;
   }
}
