/*
 * Keeps the suspension state of the static method a on P1.m_2: a cache key, a map of loaded pages
 * and further saved values, with the resumed result and the step label.
 */
package app.text;

import java.util.LinkedHashMap;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public P1.m_2 owner;
   public String cacheKey;
   public E2.b cacheEntries;
   public Object result;
   public LinkedHashMap loadedPages;
   public int label;
   public final P1.m_2 source;

   public LoadContinuation(P1.m_2 source, kotlin.coroutines.Continuation completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption; a is re-entered with the source, a null argument and this
      // frame.
      this.label |= Integer.MIN_VALUE;
      return P1.m_2.a(this.source, null, this);
   }
}
