/*
 * Builder for a protobuf-lite message that adds nothing to the library's base Builder except a
 * public constructor.
 */
package app.proto;

import com.google.protobuf.GeneratedMessageLite;

public final class ProtoParcelAdapter extends GeneratedMessageLite.Builder {

    public ProtoParcelAdapter(GeneratedMessageLite parcelPorts) {
        super(parcelPorts);
    }
}
