package app.session2;

public final class ClearContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public Object result;
   public int label;

   public ClearContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters refreshSession.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TvSessionController.refreshSession(this.repository, this);
   }
}
