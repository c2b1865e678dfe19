/*
 * Handles BillingClient connection events for one BillingManager: a successful setup resets the
 * retry counter and loads owned in-app purchases, while a disconnect or failed setup goes through
 * ensureConnected, which schedules a delayed reconnect.
 */
package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingSetupListener(private val manager: BillingManager) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        manager.ensureConnected()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            manager.retryCount = 0
            manager.queryInappProducts()
        } else {
            manager.ensureConnected()
        }
    }
}
