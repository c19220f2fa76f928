package app.proto;

import com.google.protobuf.B;
import com.google.protobuf.D_2;

public final class ProtoParcelAdapter extends B {

    public ProtoParcelAdapter(D_2 parcelPorts) {
        super(parcelPorts);
    }
}
