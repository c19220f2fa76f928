/*
 * A one-argument callback that takes a DrawDisplay and hands a new SessionUpdateContinuation to
 * the controller's withCurrentEpoch, carrying the timestamp and key fixed at construction.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SubmitAction implements Function1 {
   public final TvSessionController repository;
   public final long timestamp;
   public final String key;

   public SubmitAction(TvSessionController repository, long timestamp, String key) {
      super();
      this.repository = repository;
      this.timestamp = timestamp;
      this.key = key;
   }

   public final Object invoke(Object value) {
      TvSessionController target = this.repository;
      long timestamp = this.timestamp;
      TvSessionController owner = this.repository;
      String key = this.key;
      // A value that is not a DrawDisplay throws ClassCastException here, before withCurrentEpoch
      // is called.
      DrawDisplay display = (DrawDisplay)value;
      target.withCurrentEpoch(new SessionUpdateContinuation(timestamp, owner, key, display, null));
      return Unit.INSTANCE;
   }
}
