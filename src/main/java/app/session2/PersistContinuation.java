package app.session2;

public final class PersistContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public Object result;
   public int label;
   public ManagedCache state;

   public PersistContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters updateState.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.updateState(null, this);
   }
}
