package app.session2;

import android.content.SharedPreferences;

import app.storage.BackgroundLoader;

import java.util.Map;

/**
 * Writes the cache and its draw displays to preferences under "cache" and "draw-cache-v1".
 */
public final class SaveCacheAction extends K2.i_2 implements S2.p_2 {
   public final BackgroundLoader store;
   public final ManagedCache state;

   public SaveCacheAction(BackgroundLoader store, ManagedCache state, I2.d_2 completion) {
      super(2, completion);
      this.store = store;
      this.state = state;
   }

   public final I2.d_2 create(Object value, I2.d_2 completion) {
      return new SaveCacheAction(this.store, this.state, completion);
   }

   /**
    * Runs the body on a fresh copy at once and always returns unit, whatever invokeSuspend yields.
    */
   public final Object invoke(Object scope, Object completion) {
      SaveCacheAction action = (SaveCacheAction)this.create((d3.C_2)scope, (I2.d_2)completion);
      E2.x_2 unit = E2.x_2.a;
      action.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      J2.a_2 suspended = J2.a_2.COROUTINE_SUSPENDED;
      a.a_2.j0(result);
      SharedPreferences.Editor editor = ((SharedPreferences)this.store.preferences).edit();
      s3.c_2 json = s3.c_2.d;
      n3.a_2 cacheSerializer = (n3.a_2) ManagedCache.Companion.serializer();
      ManagedCache cache = this.state;
      // Both keys go through one editor, so one commit writes them together.
      SharedPreferences.Editor cacheEditor = editor.putString("cache", json.b(cacheSerializer, cache));
      Map drawDisplays = cache.drawDisplays;
      r3.Z_2 keySerializer = r3.Z_2.a;
      n3.a_2 displaySerializer = DrawDisplay.Companion.serializer();
      r3.D_2 mapSerializer = new r3.D_2(displaySerializer);
      String encoded = json.b(mapSerializer, drawDisplays);
      SharedPreferences.Editor drawEditor = cacheEditor.putString("draw-cache-v1", encoded);
      // commit() blocks until the write ends and returns false on failure, which becomes an
      // IllegalStateException.
      boolean committed = drawEditor.commit();
      if(!committed) {
         throw new IllegalStateException("Check failed.");
      } else {
         return E2.x_2.a;
      }
   }
}
