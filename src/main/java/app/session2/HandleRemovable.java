package app.session2;

public final class HandleRemovable implements Removable {
   public final F1.f handle;

   public HandleRemovable(F1.f handle) {
      super();
      this.handle = handle;
   }

   @Override
   public void remove() {
      this.handle.a();
   }
}
