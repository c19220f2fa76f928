/*
 * A holder whose serializer() hands out DisplayPersonSerializer, typed as a raw KSerializer with
 * no type argument.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class DisplayPersonSerializerHolder {
   /**
    * Each call returns the same shared DisplayPersonSerializer instance.
    */
   public final KSerializer serializer() {
      return DisplayPersonSerializer.INSTANCE;
   }
}
