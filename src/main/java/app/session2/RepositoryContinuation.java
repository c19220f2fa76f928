package app.session2;

public final class RepositoryContinuation extends K2.c_2 {
   public E2.i_2 pending;
   public boolean confirmed;
   public final TvSessionController repository;
   public Object result;
   public SessionTask batch;
   public int label;

   public RepositoryContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in the sign bit of label, then re-enters sendAck with this frame and a
    * null task.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return TvSessionController.sendAck(this.repository, (SessionTask)null, this);
   }
}
