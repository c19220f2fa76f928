package app.session2;

public final class FetchContinuation extends K2.c_2 {
   public Object result;
   public final ManagedBackend client;
   public int label;

   public FetchContinuation(ManagedBackend client, K2.c_2 completion) {
      super(completion);
      this.client = client;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters callManagedFunction.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.client.callManagedFunction((String)null, null, this);
   }
}
