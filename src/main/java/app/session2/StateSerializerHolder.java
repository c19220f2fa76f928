package app.session2;

public final class StateSerializerHolder {
   /**
    * Each call returns the same shared DrawReceiptSerializer instance.
    */
   public final n3.a_2 serializer() {
      return DrawReceiptSerializer.INSTANCE;
   }
}
