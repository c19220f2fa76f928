/*
 * A single mutable flag, false until a caller sets it.
 */
package app.graphics.scene;

/** WallLayoutView's diagnostics switch. */
public final class DiagnosticsSwitch {
    public boolean enabled;
}
