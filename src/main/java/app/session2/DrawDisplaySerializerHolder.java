/*
 * serializer() exposes DrawDisplaySerializer to Java callers as a raw, untyped KSerializer.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class DrawDisplaySerializerHolder {
   /**
    * Each call returns the same shared DrawDisplaySerializer instance.
    */
   public final KSerializer serializer() {
      return DrawDisplaySerializer.INSTANCE;
   }
}
