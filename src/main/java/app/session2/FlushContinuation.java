package app.session2;

public final class FlushContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public Object result;
   public int label;

   public FlushContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters flushPendingSession.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TvSessionController.flushPendingSession(this.repository, this);
   }
}
