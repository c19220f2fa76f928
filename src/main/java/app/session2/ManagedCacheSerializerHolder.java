/*
 * Hands Java callers the serializer() of ManagedCache's companion, typed as a raw KSerializer.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class ManagedCacheSerializerHolder {
   /**
    * Each call returns the same shared serializer that the plugin generates for ManagedCache.
    */
   public final KSerializer serializer() {
      return ManagedCache.Companion.serializer();
   }
}
