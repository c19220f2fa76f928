/*
 * Unchecked exception for field errors, catchable as an IllegalArgumentException by callers.
 */
package app.proto.field;

public class FieldException extends IllegalArgumentException {

    public FieldException(String message) {
        super(message);
    }

    public FieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
