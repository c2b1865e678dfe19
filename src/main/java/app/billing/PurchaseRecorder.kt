/*
 * Keeps each purchase BillingManager hands over, as a map of the purchase's JSON ("json") and
 * signature ("sign"), in the order they arrive; the app reads them from purchases.
 */
package app.billing

class PurchaseRecorder {
    companion object {
        @JvmStatic
        val instance = PurchaseRecorder()
    }

    private val records = ArrayList<Map<String, String>>()

    val purchases: List<Map<String, String>>
        get() = records

    fun record(purchase: Map<String, String>) {
        records.add(purchase)
    }
}
