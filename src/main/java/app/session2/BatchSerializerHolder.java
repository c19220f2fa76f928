package app.session2;

public final class BatchSerializerHolder {
   /**
    * Each call returns the same shared DrawDisplaySerializer instance.
    */
   public final n3.a_2 serializer() {
      return DrawDisplaySerializer.INSTANCE;
   }
}
