/*
 * Keeps the suspension state of TvSessionController.reloadSignatures: an int counter, a string key
 * and a two-argument function held across suspension, with the resumed result and the step label.
 */
package app.session2;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadStateContinuation extends ContinuationImpl {
   public final TvSessionController repository;
   /**
    * Held in the frame so its value survives each suspension of reloadSignatures.
    */
   public int attempt;
   public String key;
   public Object result;
   public int label;
   public Function2 reader;

   public LoadStateContinuation(TvSessionController repository, Continuation<Object> completion) {
      super(completion);
      this.repository = repository;
   }

   /**
    * Marks a resumption in the sign bit of label, then re-enters reloadSignatures with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.repository.reloadSignatures(this);
   }
}
