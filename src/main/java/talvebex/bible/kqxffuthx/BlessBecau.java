/*
 * Remove-ads screen, built in code as a vertical layout with a message and a Buy button. A click
 * logs an analytics event and calls BillingService.purchase with the product string. The screen
 * closes if the call returns true; otherwise it stays open and the message says the purchase did
 * not complete. Up also closes it.
 */
package talvebex.bible.kqxffuthx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.BillingService;
import talvebex.bible.BaseActivity;
import talvebex.bible.R;

/**
 * Remove-ads screen: a Buy button that asks the billing service. Nothing is stored here; an
 * unfinished purchase leaves the ads on.
 */
public class BlessBecau extends BaseActivity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 16 dp is converted to pixels so the margin looks the same at any screen density.
        int padding = appHelper.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        messageView = new TextView(this);
        messageView.setText("Remove the ads with a one-time purchase.");
        layout.addView(messageView);

        Button buyButton = new Button(this);
        buyButton.setText("Buy");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(context, "Remove ads", "Click", "Buy");
                // purchase returns its result directly, and that boolean alone decides whether the
                // screen closes. A false result can be retried by clicking Buy again.
                if (BillingService.purchase(BlessBecau.this, getString(R.string.jsnzcrBuckle))) {
                    finish();
                } else {
                    messageView.setText("The purchase did not complete.");
                }
            }
        });
        layout.addView(buyButton);

        setContentView(layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The screen is logged once per creation, so it is logged again after a rotation.
        analytics.logScreen(this, "Remove ads");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
