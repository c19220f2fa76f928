/*
 * Contract for a kotlinx.serialization codec: a descriptor plus untyped decoding from a Decoder
 * and encoding to an Encoder.
 */
package app.proto.field;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public interface FieldCodec {

    SerialDescriptor getDescriptor();

    Object decode(Decoder decoder);

    void encode(Encoder builder, Object value);
}
