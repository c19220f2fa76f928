package app.session2;

public final class RetryContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public String url;
   public Object result;
   public int label;
   public int attempt;
   public int maxAttempts;
   public long startTime;
   public m3.a_2 request;

   public RetryContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in the sign bit of label, then re-enters saveCommittedSession with this
    * frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.saveCommittedSession((String)null, 0L, this);
   }
}
