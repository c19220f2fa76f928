package app.session2;

public final class TimedContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public String tag;
   public Object result;
   public int label;
   public long elapsed;

   public TimedContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters connect with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TvSessionController.connect(this.repository, 0L, this);
   }
}
