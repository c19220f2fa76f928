/*
 * Keeps the suspension state of TvSessionController.relisten: a boolean flag, two int counters and
 * a kotlinx Mutex held across suspension, with the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class ReadContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   /**
    * Held in the frame because the re-entry below passes false, not this saved flag.
    */
   public boolean force;
   public Object result;
   public int label;
   public int index;
   public int count;
   public Mutex store;

   public ReadContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters relisten with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.relisten(false, this);
   }
}
