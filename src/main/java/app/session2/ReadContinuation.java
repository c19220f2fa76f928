package app.session2;

public final class ReadContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public boolean force;
   public Object result;
   public int label;
   public int index;
   public int count;
   public m3.a_2 store;

   public ReadContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters applyAuthState with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.applyAuthState(false, this);
   }
}
