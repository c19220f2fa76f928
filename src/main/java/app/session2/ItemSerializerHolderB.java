package app.session2;

public final class ItemSerializerHolderB {
   /**
    * Each call returns the same shared BackgroundSerializer instance.
    */
   public final n3.a_2 serializer() {
      return BackgroundSerializer.INSTANCE;
   }
}
