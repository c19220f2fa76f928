/*
 * Keeps the suspension state of TvSessionController.updateState: a ManagedCache held across
 * suspension, the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PersistContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   public Object result;
   public int label;
   public ManagedCache state;

   public PersistContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption; updateState is then re-entered with a null argument and
      // this frame.
      this.label |= Integer.MIN_VALUE;
      return this.repository.updateState(null, this);
   }
}
