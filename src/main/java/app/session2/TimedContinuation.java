/*
 * Keeps the suspension state of TvSessionController.connect: a string tag and a long held across
 * suspension, with the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimedContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   public String tag;
   public Object result;
   public int label;
   /**
    * Held in the frame because the re-entry below passes 0 in place of the long argument.
    */
   public long elapsed;

   public TimedContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.connect(0L, this);
   }
}
