/*
 * Narrower FieldException for an unknown field, built either from a message or from the field's
 * index.
 */
package app.proto.field;

public class UnknownFieldException extends FieldException {

    public UnknownFieldException(String message) {
        super(message);
    }

    public UnknownFieldException(int index) {
        super("An unknown field for index " + index);
    }
}
