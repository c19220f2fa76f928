/*
 * A kotlinx SerializationException subtype that carries only a message.
 */
package app.text;

public final class ParseFailure extends kotlinx.serialization.SerializationException {
   public ParseFailure(String message) {
      super(message);
   }
}
