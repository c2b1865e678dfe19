/*
 * Runs the delayed half of the reconnect loop that ensureConnected starts.
 */
package app.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Waits a little longer on each retry, then reconnects on the main thread.
suspend fun checkConnectState(manager: BillingManager) {
    // For example, retryCount 3 gives 3 * 5 + 1000 = 1015 ms.
    val delayMillis = manager.retryCount * 5 + 1000L
    if (delayMillis > 0) {
        delay(delayMillis)
    }
    withContext(Dispatchers.Main) { manager.startConnection() }
}
