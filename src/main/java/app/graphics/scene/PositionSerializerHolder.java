/*
 * Returns the single PersistedSpherePositionSerializer instance as the kotlinx.serialization
 * serializer for PersistedSpherePosition.
 */
package app.graphics.scene;

import kotlinx.serialization.KSerializer;

public final class PositionSerializerHolder {
    public final KSerializer<PersistedSpherePosition> serializer() {
        return PersistedSpherePositionSerializer.INSTANCE;
    }
}
