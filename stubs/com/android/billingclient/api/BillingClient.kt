/*
 * Stand-in for Google Play Billing's client library (com.android.billingclient.api), which needs
 * the Play Store's billing service, and the Play Store is not here. Only the members the app calls
 * are here. BillingClient binds the store's service by intent; the store answers only when the
 * bound binder offers a BillingService as its local interface. A bind that brings none (as
 * Robolectric's binds do) leaves the client answering unpaid: it connects, returns details for
 * each product asked, owns nothing, and every billing flow ends as USER_CANCELED. A refused bind
 * ends setup as BILLING_UNAVAILABLE. Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import org.json.JSONObject

/** The Play Store's side of billing, which the client reaches by binding the store's service. */
interface BillingService : IInterface {
    /** A BillingResponseCode: OK when this user can buy from the store. */
    fun isBillingSupported(): Int

    fun getProductDetails(products: List<QueryProductDetailsParams.Product>): List<ProductDetails>

    fun getPurchases(productType: String): List<Purchase>

    /** Shows the purchase screen; null when the user leaves it without buying. */
    fun buy(params: BillingFlowParams): Purchase?

    /** A BillingResponseCode. */
    fun acknowledge(purchaseToken: String): Int

    companion object {
        const val DESCRIPTOR = "com.android.billingclient.api.BillingService"
    }
}

/** What the client answers while no Play Store offers its service. */
private object NoStore : BillingService {
    override fun isBillingSupported() = BillingClient.BillingResponseCode.OK

    override fun getProductDetails(products: List<QueryProductDetailsParams.Product>) =
        products.map { ProductDetails(it.productId, it.productType) }

    override fun getPurchases(productType: String) = emptyList<Purchase>()

    override fun buy(params: BillingFlowParams): Purchase? = null

    override fun acknowledge(purchaseToken: String) = BillingClient.BillingResponseCode.ITEM_NOT_OWNED

    override fun asBinder(): IBinder? = null
}

class BillingClient private constructor(
    private val context: Context,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 8
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Does nothing here; in Play Billing, the builder's build throws IllegalArgumentException
         * unless this was called.
         */
        fun enablePendingPurchases() = this

        /**
         * Without setListener this throws NullPointerException at listener!!, where Play Billing's
         * build throws IllegalArgumentException.
         */
        fun build() = BillingClient(context.applicationContext, listener!!)
    }

    companion object {
        private const val SERVICE_ACTION = "com.android.vending.billing.BIND"
        private const val SERVICE_PACKAGE = "com.android.vending"

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }

    private val main = Handler(Looper.getMainLooper())
    private var service: BillingService? = null

    val isReady: Boolean
        get() = service != null

    fun startConnection(listener: BillingClientStateListener) {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val store = binder?.queryLocalInterface(BillingService.DESCRIPTOR) as? BillingService ?: NoStore
                val code = store.isBillingSupported()
                if (code == BillingResponseCode.OK) {
                    service = store
                }
                listener.onBillingSetupFinished(BillingResult(code))
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
                listener.onBillingServiceDisconnected()
            }
        }
        val intent = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE)
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.BILLING_UNAVAILABLE))
        }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val store = service
        main.post {
            listener.onProductDetailsResponse(result(store), store?.getProductDetails(params.productList).orEmpty())
        }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val store = service
        main.post { listener.onQueryPurchasesResponse(result(store), store?.getPurchases(params.productType).orEmpty()) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val store = service ?: return result(null)
        main.post {
            val purchase = store.buy(params)
            val code = if (purchase == null) BillingResponseCode.USER_CANCELED else BillingResponseCode.OK
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult(code), purchase?.let { listOf(it) })
        }
        return result(store)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val store = service
        main.post {
            listener.onAcknowledgePurchaseResponse(
                if (store == null) result(null) else BillingResult(store.acknowledge(params.purchaseToken))
            )
        }
    }

    private fun result(store: BillingService?) = BillingResult(
        if (store == null) BillingResponseCode.SERVICE_DISCONNECTED else BillingResponseCode.OK
    )
}

class BillingResult internal constructor(val responseCode: Int) {
    override fun toString() = "BillingResult(responseCode=$responseCode)"
}

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()

    fun onBillingSetupFinished(billingResult: BillingResult)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class ProductDetails(val productId: String, val productType: String)

/** A purchase as the store reports it: its JSON carries purchaseToken, purchaseState (a
 * PurchaseState) and acknowledged. */
class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.optString("purchaseToken")
    val purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)
    val isAcknowledged = json.optBoolean("acknowledged")
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""

            fun setProductId(productId: String) = apply { this.productId = productId }

            fun setProductType(productType: String) = apply { this.productType = productType }

            /**
             * Builds with an empty id or type when unset; Play Billing's build throws
             * IllegalArgumentException when the product id or type is missing.
             */
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList = emptyList<Product>()

        fun setProductList(productList: List<Product>) = apply { this.productList = productList }

        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        /**
         * An unset token builds as an empty string here; Play Billing's build throws
         * IllegalArgumentException when no purchase token was set.
         */
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val obfuscatedProfileId: String?,
    val obfuscatedAccountId: String?,
    val productDetailsParamsList: List<ProductDetailsParams>
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }

            fun build() = ProductDetailsParams(productDetails)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var obfuscatedProfileId: String? = null
        private var obfuscatedAccountId: String? = null
        private var productDetailsParamsList = emptyList<ProductDetailsParams>()

        fun setObfuscatedProfileId(obfuscatedProfileId: String) = apply { this.obfuscatedProfileId = obfuscatedProfileId }

        fun setObfuscatedAccountId(obfuscatedAccountId: String) = apply { this.obfuscatedAccountId = obfuscatedAccountId }

        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) =
            apply { this.productDetailsParamsList = productDetailsParamsList }

        fun build() = BillingFlowParams(obfuscatedProfileId, obfuscatedAccountId, productDetailsParamsList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
