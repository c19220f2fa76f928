/*
 * Keeps the suspension state of TvSessionController.sendAck: a Pair, a boolean, a
 * ManagedSubmission held across suspension, and the resumed result and step label.
 */
package app.session2;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RepositoryContinuation extends ContinuationImpl {
   public Pair pending;
   public boolean confirmed;
   public final TvSessionController repository;
   public Object result;
   public ManagedSubmission batch;
   public int label;

   public RepositoryContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption; sendAck is then re-entered with a null argument and this
      // frame.
      this.label |= Integer.MIN_VALUE;
      return this.repository.sendAck(null, this);
   }
}
