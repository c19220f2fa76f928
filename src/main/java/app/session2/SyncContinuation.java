/*
 * Keeps the suspension state of TvSessionController.reconnect: two int counters, a start time, a
 * second controller reference and a kotlinx Mutex, with the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SyncContinuation extends ContinuationImpl {
   public final TvSessionController repository2;
   public Object result;
   public int label;
   public int index;
   public int count;
   public long startTime;
   /**
    * Separate from the final owner reference; reconnect is always re-entered on the owner.
    */
   public TvSessionController repository;
   public Mutex store;

   public SyncContinuation(TvSessionController owner, Continuation<Object> completion) {
      super(completion);
      this.repository2 = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository2.reconnect(this);
   }
}
