package app.proto.field;

import app.text.o_2;

public interface FieldCodec {

    p3.e_2 getDescriptor();

    Object decode(q3.b decoder);

    void encode(o_2 builder, Object value);
}
