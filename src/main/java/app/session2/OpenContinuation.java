/*
 * Keeps the suspension state of ManagedBackend.fetchSession: the client, the resumed result and
 * the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OpenContinuation extends ContinuationImpl {
   public final ManagedBackend client;
   public Object result;
   public int label;

   public OpenContinuation(ManagedBackend client, Continuation<Object> completion) {
      super(completion);
      this.client = client;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption; fetchSession is then re-entered with a null id and this
      // frame.
      this.label |= Integer.MIN_VALUE;
      return this.client.fetchSession((String)null, this);
   }
}
