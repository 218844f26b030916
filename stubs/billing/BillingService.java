// Stand-in for the app-store billing service (no library for it is named in the tree); it always answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;

public final class BillingService {

    private static boolean purchased;

    private BillingService() {
    }

    /** Asks whether productId is owned; always false unless a test's own call set it. */
    public static boolean isPurchased(Context context, String productId) {
        return purchased;
    }

    /** Starts a purchase; the stand-in answers unpaid: returns false and changes nothing. */
    public static boolean purchase(Activity activity, String productId) {
        return false;
    }

    /** For tests only. */
    public static void setPurchasedForTest(boolean purchased) {
        BillingService.purchased = purchased;
    }
}
