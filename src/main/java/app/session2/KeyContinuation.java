package app.session2;

public final class KeyContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public String key;
   public String value;
   public Object result;
   public int label;

   public KeyContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters switchSession with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.switchSession(null, this);
   }
}
