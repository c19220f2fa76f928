/*
 * Keeps TvSessionController.applyConfiguration's state across suspension: the controller it
 * resumes, a SessionConfig entry, the last resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   public SessionConfig entry;
   public Object result;
   public int label;

   public BatchContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit tells applyConfiguration it is resuming this frame rather than
      // starting a fresh call; the low bits still hold the step reached.
      this.label |= Integer.MIN_VALUE;
      return this.repository.applyConfiguration(null, this);
   }
}
