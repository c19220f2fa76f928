package app.session2;

public final class PendingBatchSerializerHolder {
   /**
    * Each call returns the same shared RegistrationFieldSerializer instance.
    */
   public final n3.a_2 serializer() {
      return RegistrationFieldSerializer.INSTANCE;
   }
}
