package app.session2;

public final class ItemSerializerHolder {
   /**
    * Each call returns the same shared SessionConfigSerializer instance.
    */
   public final n3.a_2 serializer() {
      return SessionConfigSerializer.INSTANCE;
   }
}
