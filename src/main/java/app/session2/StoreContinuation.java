package app.session2;

import app.background.BackgroundLoader;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final BackgroundLoader store;

   public StoreContinuation(BackgroundLoader store, Continuation<Object> completion) {
      super(completion);
      this.store = store;
   }

   /**
    * Marks a resumption in the sign bit of label before re-entering load with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      Object value = this.store.load(null, null, false, this);
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // The suspension marker is passed through; so is a finished value, because Java cannot reach
      // kotlin.Result's boxing method.
      Object wrapped;
      if(value == suspended) {
         wrapped = value;
      } else {
         wrapped = value;
      }

      return wrapped;
   }
}
