/*
 * Robolectric tests of BillingManager against Store, a Binder that Robolectric hands out when the
 * manager binds to the Play Store's service, so every call the manager makes lands in Store's
 * lists. Most tests bind it with start(), then call idle() so the connection and each asynchronous
 * reply reach the manager on the main looper before the checks. Checks look at what Store saw
 * (asked ids, launched flows, acknowledged tokens) and at what PurchaseRecorder holds. The
 * recorder is one shared instance, so each test compares against its size taken when the test
 * object was built.
 */
package app.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingService;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /** The Play Store's side as a test plays it, bound in the store's place: it can sell. */
    static class Store extends Binder implements BillingService {
        /**
         * Result of isBillingSupported; a test sets BILLING_UNAVAILABLE here to make setup fail.
         */
        int setup = OK;
        /**
         * Purchase that buy returns; while it is null, a launched flow ends without a purchase.
         */
        Purchase sale;
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Each requested product id in request order, across all queries of the test.
         */
        final List<String> asked = new ArrayList<>();
        final List<BillingFlowParams> flows = new ArrayList<>();
        final List<String> acknowledged = new ArrayList<>();

        Store() {
            // attachInterface makes the binder answer a local-interface query for DESCRIPTOR with
            // this object, so the manager calls Store's methods directly in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported() {
            return setup;
        }

        @Override
        public List<ProductDetails> getProductDetails(List<QueryProductDetailsParams.Product> products) {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : products) {
                asked.add(product.getProductId());
                details.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
            return details;
        }

        @Override
        public List<Purchase> getPurchases(String productType) {
            return owned;
        }

        @Override
        public Purchase buy(BillingFlowParams params) {
            flows.add(params);
            return sale;
        }

        @Override
        public int acknowledge(String purchaseToken) {
            acknowledged.add(purchaseToken);
            return OK;
        }
    }

    private final Store store = new Store();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The recorder list is shared by all tests, and before is read as each test instance is built,
     * so recorded.size() - before counts only this test's entries.
     */
    private final List<Map<String, String>> recorded = PurchaseRecorder.getInstance().getPurchases();
    private final int before = recorded.size();
    private final BillingManager manager = new BillingManager();

    private static Purchase purchase(String token, int state, boolean acknowledged) throws JSONException {
        // For example purchase("t9", PURCHASED, false) gives a JSON body with purchaseToken t9,
        // that state and acknowledged false, signed "sign-t9".
        return new Purchase("{\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}", "sign-" + token);
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).get();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; a delayed task waits for its time, which
        // awaitBind relies on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the test's store where the Play Store's service would be and inits the manager. */
    private void start() {
        app.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Store"), store);
        // init only starts the bind; the connection arrives on the next idle, so a call made
        // before idle meets an unconnected manager.
        manager.init(activity());
    }

    private void assertFlow(int index, String product, String profile, String account) {
        BillingFlowParams flow = store.flows.get(index);
        assertEquals(product, flow.getProductDetailsParamsList().get(0).getProductDetails().getProductId());
        // The order argument lands in the profile id and acc in the account id, e.g. purchase("b",
        // "order-1", "acc-1") expects profile order-1 and account acc-1.
        assertEquals(profile, flow.getObfuscatedProfileId());
        assertEquals(account, flow.getObfuscatedAccountId());
    }

    @Test
    public void unpaidItConnectsOwnsNothingAndAFlowEndsWithoutAPurchase() {
        // Uses the Holder's shared instance instead of the field manager, and binds no Store.
        BillingManager billing = BillingManager.Holder.getInstance();
        billing.init(activity());
        idle();
        billing.queryProductDetails("a,", "a", "order", "acc");
        idle();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("====").forEach(item -> logs.add(item.msg));
        // The tag "====" must carry exactly these two lines, in this order.
        assertEquals(Arrays.asList("queryProductDetailsAsync   0", "billingResult  BillingResult(responseCode=0)"), logs);
        assertEquals(before, recorded.size());
    }

    @Test
    public void initRecordsEachOwnedPurchaseAndAcknowledgesAPurchasedUnacknowledgedOneOnce() throws Exception {
        store.owned.addAll(Arrays.asList(purchase("t1", PURCHASED, false), purchase("t2", PURCHASED, true),
                purchase("t3", PENDING, false)));
        start();
        idle();
        // All three owned purchases are recorded, pending or acknowledged alike, as json and sign
        // maps in the store's order.
        assertEquals(3, recorded.size() - before);
        for (int i = 0; i < 3; i++) {
            Purchase owned = store.owned.get(i);
            assertEquals(Map.of("json", owned.getOriginalJson(), "sign", owned.getSignature()), recorded.get(before + i));
        }
        // Only t1 is acknowledged: t2 already was and t3 is still pending.
        assertEquals(Collections.singletonList("t1"), store.acknowledged);
    }

    @Test
    public void queryProductDetailsAsksForEachListedIdAndAnEmptyCidLaunchesNoFlow() {
        start();
        idle();
        manager.queryProductDetails("a", "a", "order", "acc");
        idle();
        // A list without a trailing comma, here "a", asks for nothing.
        assertTrue(store.asked.isEmpty());
        manager.queryProductDetails("a,b,", "", "order", "acc");
        idle();
        assertEquals(Arrays.asList("a", "b"), store.asked);
        // With an empty cid the query still runs but no purchase flow starts.
        assertTrue(store.flows.isEmpty());
    }

    @Test
    public void purchaseLaunchesItsProductsFlowAndQueriesTheLastListWhenNothingIsCached() {
        start();
        // Asked before the connection is up, the query fails and caches nothing.
        manager.queryProductDetails("a,b,", "", "order", "acc");
        idle();
        assertTrue(store.asked.isEmpty());
        manager.purchase("b", "order-1", "acc-1");
        idle();
        // With nothing cached, purchase re-runs the last query, "a,b,", before launching b's flow.
        assertEquals(Arrays.asList("a", "b"), store.asked);
        assertFlow(0, "b", "order-1", "acc-1");
        manager.purchase("a", "order-2", "acc-2");
        idle();
        // The cached details serve a, so no new query is made.
        assertEquals(2, store.asked.size());
        assertFlow(1, "a", "order-2", "acc-2");
        manager.purchase("c", "order-3", "acc-3");
        idle();
        // c is not among the queried products, so no third flow is launched.
        assertEquals(2, store.flows.size());
    }

    @Test
    public void aCancelledFlowRecordsNothingAndAPaidOneIsRecordedAndAcknowledged() throws Exception {
        start();
        idle();
        manager.queryProductDetails("a,", "a", "order", "acc");
        idle();
        // A non-empty cid launches a flow from the query itself; with sale null it ends unpaid and
        // records nothing.
        assertEquals(1, store.flows.size());
        assertEquals(before, recorded.size());
        store.sale = purchase("t9", PURCHASED, false);
        manager.purchase("a", "order", "acc");
        idle();
        // The paid flow adds exactly one entry, t9's JSON and signature.
        assertEquals(Collections.singletonList(Map.of("json", store.sale.getOriginalJson(), "sign", "sign-t9")),
                recorded.subList(before, recorded.size()));
        assertEquals(Collections.singletonList("t9"), store.acknowledged);
    }

    @Test
    public void aFailedSetupOrADisconnectReconnectsLaterAndAGoodSetupResetsTheRetryCount() throws Exception {
        store.setup = BILLING_UNAVAILABLE;
        long failed = System.nanoTime();
        start();
        idle();
        // retryCount is internal: Java sees it under its module's mangled name.
        assertEquals(1, manager.getRetryCount$flutter_android_side());
        store.setup = OK;
        // The second bind must come on its own, at least a second after the failure, and its good
        // setup sets the count back to 0.
        awaitBind(2, failed);
        assertEquals(0, manager.getRetryCount$flutter_android_side());
        long disconnected = System.nanoTime();
        // Disconnecting the second connection counts a retry and schedules the third bind.
        app.getBoundServiceConnections().get(1).onServiceDisconnected(null);
        assertEquals(1, manager.getRetryCount$flutter_android_side());
        awaitBind(3, disconnected);
        assertEquals(0, manager.getRetryCount$flutter_android_side());
    }

    /** Runs the main looper while the reconnect's delay passes, until the binds-th bind is made. */
    private void awaitBind(int binds, long since) throws InterruptedException {
        // The first check shows that no rebind happened at once; then it polls every 20 ms for up
        // to 5 s of real time.
        idle();
        assertEquals(binds - 1, app.getBoundServiceConnections().size());
        while (app.getBoundServiceConnections().size() < binds && System.nanoTime() - since < 5_000_000_000L) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(binds, app.getBoundServiceConnections().size());
        // The wait must have lasted at least 1 s since the failure or disconnect, e.g.
        // awaitBind(2, failed) wants two binds and no less than a second.
        assertTrue(System.nanoTime() - since >= 1_000_000_000L);
    }
}
