/*
 * Turns a no-argument function into a Kotlin suspend lambda over a coroutine scope; its body calls
 * the function and returns its result. invoke first uses create to make a fresh copy tied to the
 * given continuation, then runs that copy's body straight away with Unit.
 */
package app.wall.handlers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SuspendInvokeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function0 block;

    public SuspendInvokeCoroutine(Function0 block, Continuation completion) {
        // Arity 2 accounts for the scope and the continuation.
        super(2, completion);
        this.block = block;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Continuation self = new SuspendInvokeCoroutine(this.block, completion);
        return self;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SuspendInvokeCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is thrown here, so the block never runs after a failure.
        kotlin.ResultKt.throwOnFailure(result);

        return this.block.invoke();
    }
}
