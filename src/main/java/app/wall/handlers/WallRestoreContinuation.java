/*
 * Continuation through which createRemoteSession on the activity suspends and resumes. It keeps
 * the resume result, a label, a RemoteSignatureRepository and two ints; each resumption passes
 * this object back to createRemoteSession.
 */
package app.wall.handlers;

import app.wall.RemoteSignatureRepository;

import com.quatetix.wall.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WallRestoreContinuation extends ContinuationImpl {

    public final MainActivity activity;

    public Object result;

    public int label;

    public RemoteSignatureRepository selection;

    public int index;

    public int count;

    public WallRestoreContinuation(MainActivity activity, ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The top bit of label is set before re-entering createRemoteSession; the low bits stay as
        // that method last wrote them.
        this.label |= Integer.MIN_VALUE;

        Object result = this.activity.createRemoteSession(this.selection, this);
        return result;
    }
}
