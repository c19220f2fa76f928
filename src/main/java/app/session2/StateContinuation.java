/*
 * Keeps the suspension state of ManagedStore.loadState: the store, the resumed result and the step
 * label.
 */
package app.session2;

import managed.ManagedStore;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final ManagedStore store;

   public StateContinuation(ManagedStore store, Continuation<Object> completion) {
      super(completion);
      this.store = store;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption, so loadState continues from the step in label.
      this.label |= Integer.MIN_VALUE;
      return this.store.loadState(this);
   }
}
