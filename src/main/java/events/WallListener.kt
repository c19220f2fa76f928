package events

/** A listener on the remote signing session, registered through GmsRpcClient.addListener. */
interface WallListener
