package app.text;

/**
 * Carries only a message; no cause is attached.
 */
public final class ParseFailure extends n3.e_2 {
   public ParseFailure(String message) {
      super(message);
   }
}
