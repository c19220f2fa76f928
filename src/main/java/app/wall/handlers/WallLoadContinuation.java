/*
 * Continuation through which MainActivity.loadWall suspends and resumes. It keeps the resume
 * result, a label and a Selection; each resumption calls loadWall again with this object.
 */
package app.wall.handlers;

import app.graphics.scene.Selection;

import com.quatetix.wall.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WallLoadContinuation extends ContinuationImpl {

    public final MainActivity activity;

    public Object result;

    public int label;

    public Selection state;

    public WallLoadContinuation(MainActivity activity, ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The top bit of label is set before re-entering loadWall, leaving the low bits as
        // loadWall last set them.
        this.label |= Integer.MIN_VALUE;

        Object result = MainActivity.loadWall(this.activity, null, this);
        return result;
    }
}
