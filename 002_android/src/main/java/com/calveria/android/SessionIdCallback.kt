package com.calveria.android

/**
 * Listener that extracts the session ID after collecting device intelligence.
 */
class SessionIdCallback internal constructor(
    private val callback: (Result<String>) -> Unit,
    private val client: ShieldClient
) : ShieldClient.DeviceIntelligenceListener {

    override fun onCallback(result: Result<DeviceIntelligence>) {
        when (result) {
            is Result.Success -> callback(Result.Success(client.sessionId))
            is Result.Failure -> callback(Result.Failure(result.error))
        }
    }
}
