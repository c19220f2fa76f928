package app.session2;

public final class EntrySerializerHolder {
   /**
    * Each call returns the same shared DisplayPersonSerializer instance.
    */
   public final n3.a_2 serializer() {
      return DisplayPersonSerializer.INSTANCE;
   }
}
