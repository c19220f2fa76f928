package errors

import app.session2.ManagedRequestException

/** The text shown for a failure: the server's reason when it gave one, else the error's message. */
fun describeError(error: Throwable): String =
    (error as? ManagedRequestException)?.detail ?: error.localizedMessage ?: "Please try again"
