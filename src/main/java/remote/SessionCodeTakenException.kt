package remote

/** The join code of a new remote session already names a session document. */
class SessionCodeTakenException(message: String) : Exception(message)
