/*
 * Adapts a Firestore ListenerRegistration to Removable, so callers can detach a listener through
 * remove without touching Firestore types.
 */
package app.session2;

import com.google.firebase.firestore.ListenerRegistration;

public final class HandleRemovable implements Removable {
   public final ListenerRegistration handle;

   public HandleRemovable(ListenerRegistration handle) {
      super();
      this.handle = handle;
   }

   @Override
   public void remove() {
      this.handle.remove();
   }
}
