/*
 * Delegates to the serializer() of DrawReceipt's companion and returns it as a raw KSerializer
 * without a type argument.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class DrawReceiptSerializerHolder {
   /**
    * Each call returns the same shared serializer that the plugin generates for DrawReceipt.
    */
   public final KSerializer serializer() {
      return DrawReceipt.Companion.serializer();
   }
}
