package session

/** The remote signing session a GmsRpcClient listens on. */
interface SessionChannel
