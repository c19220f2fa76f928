package app.session2;

public final class PurgeContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public Object result;
   public int label;

   public PurgeContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters runGuarded.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.runGuarded(null, this);
   }
}
