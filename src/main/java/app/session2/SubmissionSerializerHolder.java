package app.session2;

public final class SubmissionSerializerHolder {
   /**
    * Each call returns the same shared ManagedCacheSerializer instance.
    */
   public final n3.a_2 serializer() {
      return ManagedCacheSerializer.INSTANCE;
   }
}
