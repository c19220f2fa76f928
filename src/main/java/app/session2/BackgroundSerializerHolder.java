/*
 * serializer() returns BackgroundSerializer as a raw KSerializer, so the call site checks no value
 * type.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class BackgroundSerializerHolder {
   /**
    * Each call returns the same shared BackgroundSerializer instance.
    */
   public final KSerializer serializer() {
      return BackgroundSerializer.INSTANCE;
   }
}
