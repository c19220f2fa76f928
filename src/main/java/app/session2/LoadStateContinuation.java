package app.session2;

import app.wall.handlers.WallSessionHandler;

public final class LoadStateContinuation extends K2.c_2 {
   public final TvSessionController repository;
   public int attempt;
   public String key;
   public Object result;
   public int label;
   public WallSessionHandler reader;

   public LoadStateContinuation(TvSessionController repository, K2.c_2 completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in the sign bit of label, then re-enters notifyState with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.notifyState(this);
   }
}
