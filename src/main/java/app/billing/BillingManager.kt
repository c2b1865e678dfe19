/*
 * Wraps Google Play Billing for one-time "inapp" products behind a process-wide singleton. init
 * must run first: it builds the BillingClient around the given activity and starts a connection
 * whose setup listener loads owned purchases. purchase launches the billing flow from cached
 * product details, or, when none are cached, re-queries the ids last given to queryProductDetails
 * and launches once the details arrive. Every purchase the client reports, from a query or a live
 * update, goes to PurchaseRecorder as its JSON and signature and is acknowledged if purchased.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingManager {
    /**
     * Creates the single instance eagerly; the Activity it later receives in init is held for as
     * long as the process lives.
     */
    object Holder {
        @SuppressLint("StaticFieldLeak")
        private val INSTANCE: BillingManager =
            BillingManager()

        @JvmStatic
        val instance: BillingManager
            get() = INSTANCE
    }

    private var activity: Activity? = null
    /**
     * Rises by one on each failed readiness check and is reset to zero by a successful setup;
     * checkConnectState uses it to lengthen the wait before reconnecting.
     */
    internal var retryCount = 0

    private lateinit var billingClient: BillingClient
    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener
    private var productDetails: List<ProductDetails>? = null
    /**
     * Last comma-separated id list accepted by queryProductDetails, reused by purchase when no
     * details are cached; it stays empty until the first accepted query.
     */
    private var pendingCids = ""

    fun init(act: Activity) {
        activity = act
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            onPurchasesUpdated(
                billingResult, purchases
            )
        }
        val builder = BillingClient.newBuilder(activity!!)
        builder.setListener(purchasesUpdatedListener)
        builder.enablePendingPurchases()
        billingClient = builder.build()
        billingClient.startConnection(BillingSetupListener(this))
    }

    fun queryProductDetails(cidList: String, cid: String, orderId: String, acc: String) {
        // Input without a comma is dropped, so a single id must carry a trailing comma: "a,"
        // splits into ["a", ""] and the empty part is skipped below.
        if (cidList.isEmpty()) {
            return
        }
        if (!cidList.contains(",")) {
            return
        }
        pendingCids = cidList
        val cids = cidList.split(",")
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        for (cidStr in cids) {
            if (cidStr.isNotEmpty()) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                product.setProductId(cidStr)
                product.setProductType("inapp")
                productList.add(product.build())
            }
        }
        val queryParams = QueryProductDetailsParams.newBuilder()
        queryParams.setProductList(productList)
        val params = queryParams.build()
        // cid, orderId and acc travel with the callback so the purchase can start as soon as the
        // details arrive.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsResponse(cid, orderId, acc, billingResult, productDetailsList)
        }

    }

    fun purchase(cid: String, orderId: String, acc: String) {
        // If no id list was ever accepted, pendingCids is empty and queryProductDetails returns at
        // once, so nothing happens.
        if (productDetails == null || productDetails!!.isEmpty()) {
            queryProductDetails(pendingCids, cid, orderId, acc)
        } else {
            launchPurchaseFlow(cid, orderId, acc)
        }
    }

    // Schedules a delayed reconnect while the client is not ready.
    internal fun ensureConnected(): Boolean {
        // Reports readiness at the moment of the call; every not-ready call starts its own delayed
        // reconnect.
        val connected = billingClient.isReady
        if (!connected) {
            retryCount++
            CoroutineScope(Dispatchers.IO).launch { checkConnectState(this@BillingManager) }
        }

        return connected
    }
    internal fun startConnection() {
        billingClient.startConnection(BillingSetupListener(this))
    }

    internal fun queryInappProducts() {
        val params = QueryPurchasesParams.newBuilder()
        params.setProductType("inapp")
        // Only an OK, non-empty result is processed; every purchase is recorded, but only
        // PURCHASED ones are acknowledged, so pending ones wait for a later update.
        billingClient.queryPurchasesAsync(params.build()) { result: BillingResult, list: List<Purchase> ->
            if (result.responseCode == BillingResponseCode.OK && list.isNotEmpty()) {
                list.forEach {
                    recordPurchase(it)
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchase(it)
                    }
                }
            }
        }
    }
    private fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: List<Purchase>?
    ) {
        // Cancelled or failed flows arrive with a non-OK code and are ignored.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                recordPurchase(purchase)
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    private fun onProductDetailsResponse(
        cid: String, orderId: String, acc: String, billingResult: BillingResult, productDetails: List<ProductDetails>
    ) {
        Log.d("====", "queryProductDetailsAsync   " + billingResult.responseCode)
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // The new list replaces the cache even when empty; an empty cid makes this a
            // details-only query that starts no flow.
            this.productDetails = productDetails
            if (cid.isNotEmpty() && !this.productDetails.isNullOrEmpty()) {
                launchPurchaseFlow(cid, orderId, acc)
            }
        }
    }
    private fun launchPurchaseFlow(cid: String, orderId: String, acc: String) {
        // A cid missing from the cached details ends the call quietly, with no flow started.
        val product = productDetails!!.firstOrNull { it.productId == cid }
            ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
        productParams.setProductDetails(product)
        val params = BillingFlowParams.newBuilder()
        params.setObfuscatedProfileId(orderId)
        params.setObfuscatedAccountId(acc)
        params.setProductDetailsParamsList(listOf(productParams.build()))
        val flowParams = params.build()
        val billingResult = billingClient.launchBillingFlow(activity!!, flowParams)
        Log.d("====", "billingResult  $billingResult")
    }

    private fun recordPurchase(purchase: Purchase) {
        val hashMap = HashMap<String, String>()
        hashMap["json"] = purchase.originalJson
        hashMap["sign"] = purchase.signature
        PurchaseRecorder.instance.record(hashMap)
        purchase.purchaseToken
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Purchases already acknowledged are only recorded, so a purchase delivered again costs no
        // extra acknowledge call.
        if (purchase.isAcknowledged) {
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder()
        params.setPurchaseToken(purchase.purchaseToken)
        billingClient.acknowledgePurchase(params.build(), AcknowledgeListener())
    }
}
