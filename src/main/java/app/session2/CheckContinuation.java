/*
 * Keeps the suspension state of ManagedBackend.ensureSignedIn, which takes no arguments besides
 * its continuation, so the frame holds only the client, the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckContinuation extends ContinuationImpl {
   public Object result;
   public final ManagedBackend client;
   public int label;

   public CheckContinuation(ManagedBackend client, Continuation<Object> completion) {
      super(completion);
      this.client = client;
   }

   /**
    * Marks a resumption in label's sign bit, then re-enters ensureSignedIn.
    */
   public final Object invokeSuspend(Object result) {
      // Stored before re-entry so ensureSignedIn can pick up the outcome of the step it was
      // waiting on.
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.client.ensureSignedIn(this);
   }
}
