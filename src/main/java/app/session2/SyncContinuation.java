package app.session2;

public final class SyncContinuation extends K2.c_2 {
   /**
    * repository2 is the fixed owner that reconnect runs on; repository is a separate mutable
    * field.
    */
   public final TvSessionController repository2;
   public Object result;
   public int label;
   public int index;
   public int count;
   public long startTime;
   public TvSessionController repository;
   public m3.a_2 store;

   public SyncContinuation(TvSessionController owner, K2.c_2 completion) {
      super(completion);
      this.repository2 = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository2.reconnect(this);
   }
}
