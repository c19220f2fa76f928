package app.data

import app.session.SessionStatus
import com.google.firebase.firestore.DocumentSnapshot
import remote.RemoteSession

/** Reads the remote session document of the join code [sessionCode]; a missing field throws. */
fun parseSession(snapshot: DocumentSnapshot, sessionCode: String): RemoteSession = RemoteSession(
    sessionCode = sessionCode,
    wallDeviceId = checkNotNull(snapshot.getString("wallDeviceId")),
    createdAt = checkNotNull(snapshot.getTimestamp("createdAt")).toDate().time,
    expiresAt = checkNotNull(snapshot.getTimestamp("expiresAt")).toDate().time,
    updatedAt = checkNotNull(snapshot.getTimestamp("updatedAt")).toDate().time,
    joinPayload = checkNotNull(snapshot.getString("joinPayload")),
    status = SessionStatus.valueOf(checkNotNull(snapshot.getString("status")).uppercase()),
)
