/*
 * Keeps the suspension state of ManagedBackend.listSessionIds: a Firestore Query and a raw list
 * kept alive across suspension, plus the client, the resumed result and the step label.
 */
package app.session2;

import java.util.List;
import com.google.firebase.firestore.Query;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadListContinuation extends ContinuationImpl {
   public Query store;
   public List items;
   public final ManagedBackend client;
   public Object result;
   public int label;

   public LoadListContinuation(ManagedBackend client, Continuation<Object> completion) {
      super(completion);
      this.client = client;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this as a resumption of listSessionIds rather than a new call.
      this.label |= Integer.MIN_VALUE;
      return this.client.listSessionIds(null, this);
   }
}
