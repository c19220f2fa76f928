package app.session2

/** A setup code from managedPairingBegin and when it expires (epoch ms). */
data class PairingToken(val code: String, val expiresAt: Long)
