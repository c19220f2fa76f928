package app.session2;

import java.util.List;

public final class LoadListContinuation extends K2.c_2 {
   public F1.b store;
   public List items;
   public final ManagedBackend client;
   public Object result;
   public int label;

   public LoadListContinuation(ManagedBackend client, K2.c_2 completion) {
      super(completion);
      this.client = client;
   }

   /**
    * Marks a resumption in label's sign bit and re-enters listSessionIds with this frame.
    */
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.client.listSessionIds(null, this);
   }
}
