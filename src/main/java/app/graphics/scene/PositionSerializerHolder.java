package app.graphics.scene;

import app.proto.field.FieldCodec;

public final class PositionSerializerHolder {
    /**
     * Returns the static INSTANCE field, so every caller shares one codec object.
     */
    public final FieldCodec serializer() {
        return PersistedSpherePositionSerializer.INSTANCE;
    }
}
