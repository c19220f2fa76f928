package app.session2;

public final class BatchContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public SessionConfig entry;
   public Object result;
   public int label;

   public BatchContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters applyConfiguration with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TvSessionController.applyConfiguration(this.repository, null, this);
   }
}
