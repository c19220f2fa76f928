package app.session2;

public final class ResetContinuation extends K2.c_2 {
   public final ManagedBackend client;
   public Object result;
   public int label;

   public ResetContinuation(ManagedBackend client, K2.c_2 completion) {
      super(completion);
      this.client = client;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters requestPairingToken.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.client.requestPairingToken(this);
   }
}
