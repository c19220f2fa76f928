package app.session2;

import app.storage.BackgroundLoader;

public final class StateContinuation extends K2.c_2 {
   public Object result;
   public int label;
   public final BackgroundLoader store;

   public StateContinuation(BackgroundLoader store, K2.c_2 completion) {
      super(completion);
      this.store = store;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters loadState with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.store.loadState(null, this);
   }
}
