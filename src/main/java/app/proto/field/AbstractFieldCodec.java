/*
 * Empty abstract base for FieldCodec implementations, leaving all three methods to subclasses.
 */
package app.proto.field;

public abstract class AbstractFieldCodec implements FieldCodec {
}
