package app.wall.handlers;

public final class WallControlState {

    public float scale;

    public boolean locked;

    public boolean visible;

}
