package app.session2;

import app.storage.BackgroundLoader;

public final class StoreContinuation extends K2.c_2 {
   public Object result;
   public int label;
   public final BackgroundLoader store;

   public StoreContinuation(BackgroundLoader store, K2.c_2 completion) {
      super(completion);
      this.store = store;
   }

   /**
    * Marks a resumption in the sign bit of label before re-entering fetchResult with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      Object value = this.store.fetchResult(null, null, false, this);
      J2.a_2 suspended = J2.a_2.COROUTINE_SUSPENDED;
      // The suspension marker is passed through; a finished value is wrapped in a result.
      Object wrapped;
      if(value == suspended) {
         wrapped = value;
      } else {
         wrapped = new E2.k_2(value);
      }

      return wrapped;
   }
}
