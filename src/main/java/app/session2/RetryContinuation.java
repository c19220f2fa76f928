/*
 * Keeps the suspension state of TvSessionController.save: a url string, two int counters, a start
 * time and a kotlinx Mutex held across suspension, with the resumed result and the step label.
 */
package app.session2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class RetryContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   public String url;
   public Object result;
   public int label;
   public int attempt;
   public int maxAttempts;
   /**
    * Held in the frame, since the re-entry below passes 0 in place of the long argument.
    */
   public long startTime;
   public Mutex request;

   public RetryContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in the sign bit of label, then re-enters save with this
    * frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.save((String)null, 0L, this);
   }
}
