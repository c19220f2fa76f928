/*
 * Mutable holder for a control's slide distance, lock flag and side, defaulting to zero and false.
 */
package app.wall.handlers;

public final class WallControlState {

    public float slideDistance;

    public boolean locked;

    public boolean onRight;

}
