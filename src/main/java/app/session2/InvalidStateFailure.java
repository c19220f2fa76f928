/*
 * An IllegalStateException subtype that carries only a message, with no cause.
 */
package app.session2;

public final class InvalidStateFailure extends IllegalStateException {
   public InvalidStateFailure(String message) {
      super(message);
   }
}
