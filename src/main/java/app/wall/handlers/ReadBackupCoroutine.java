/*
 * Suspend lambda that opens a picked backup Uri through the activity's ContentResolver and decodes
 * it into a SignatureDocument with SignatureBackupCodec, returning the document as the coroutine's
 * result. create and invoke bind a fresh instance to the given continuation and run its body
 * immediately. Failures, checked or not, propagate unchanged.
 */
package app.wall.handlers;

import android.net.Uri;

import app.signature2.SignatureBackupCodec;
import app.signature2.SignatureDocument;

import com.quatetix.wall.MainActivity;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReadBackupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final Uri uri;

    public ReadBackupCoroutine(MainActivity activity, Uri uri, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Continuation self = new ReadBackupCoroutine(this.activity, this.uri, completion);
        return self;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadBackupCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);

            // openInputStream can return null, which is turned into an error instead of being
            // handed to the decoder.
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new IllegalStateException("Cannot open backup");
            }

            SignatureDocument backup;
            // If decoding throws, the stream is closed before the error propagates, and any
            // failure while closing is attached to the decoding error.
            try {
                backup = SignatureBackupCodec.INSTANCE.decodeStream(stream);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(stream, e);
                }
            }
            // On success the stream is closed here, after the decoder has consumed it.
            stream.close();
            return backup;
        } catch (Throwable thrown) {
            // Whatever was caught is rethrown unwrapped, including a failed resume result from
            // throwOnFailure.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable passes through; the declared return type only lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
