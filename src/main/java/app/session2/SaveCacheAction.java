/*
 * Writes a ManagedCache to the store's SharedPreferences as a suspend block: the whole cache as
 * JSON under "cache" and its draw displays map as JSON under "draw-cache-v1". Both puts go through
 * one Editor and one synchronous commit, so the two keys are written together, and a failed commit
 * becomes an exception. create builds a new block over the same store and state; invoke runs it at
 * once and returns Unit.
 */
package app.session2;

import android.content.SharedPreferences;

import java.util.Map;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;
import managed.ManagedStore;

public final class SaveCacheAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final ManagedStore store;
   public final ManagedCache state;

   public SaveCacheAction(ManagedStore store, ManagedCache state, Continuation<Object> completion) {
      super(2, completion);
      this.store = store;
      this.state = state;
   }

   /**
    * The value argument is ignored; the new block captures the same store and state as this one.
    */
   public final Continuation create(Object value, Continuation<?> completion) {
      return new SaveCacheAction(this.store, this.state, (Continuation<Object>) completion);
   }

   public final Object invoke(Object scope, Object completion) {
      SaveCacheAction action = (SaveCacheAction)this.create((CoroutineScope)scope, (Continuation<?>)completion);
      Unit unit = Unit.INSTANCE;
      // The body never suspends, so its result is dropped and Unit is returned straight away; a
      // scope that is not a CoroutineScope fails the cast above.
      action.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // Rethrows if the block was resumed with a failure, before anything is written.
      ResultKt.throwOnFailure(result);
      SharedPreferences.Editor editor = ((SharedPreferences)this.store.preferences).edit();
      Json json = Json.Default;
      KSerializer cacheSerializer = (KSerializer) ManagedCache.Companion.serializer();
      ManagedCache cache = this.state;
      // The whole cache goes in as one JSON string under "cache".
      SharedPreferences.Editor cacheEditor = editor.putString("cache", json.encodeToString(cacheSerializer, cache));
      Map drawDisplays = cache.getDrawDisplays();
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      KSerializer displaySerializer = DrawDisplay.Companion.serializer();
      // String keys with DrawDisplay values encode as a JSON object, one property per display.
      LinkedHashMapSerializer mapSerializer = new LinkedHashMapSerializer(keySerializer, displaySerializer);
      String encoded = json.encodeToString(mapSerializer, drawDisplays);
      SharedPreferences.Editor drawEditor = cacheEditor.putString("draw-cache-v1", encoded);
      // commit writes synchronously and reports success; false throws IllegalStateException("Check
      // failed."), so the caller sees a failed save.
      boolean committed = drawEditor.commit();
      if(!committed) {
         throw new IllegalStateException("Check failed.");
      } else {
         return Unit.INSTANCE;
      }
   }
}
