package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's purchase offer screen: a plain offer with a buy control and a close
 * control. Buy answers RESULT_OK with an empty intent, after which the app asks the billing
 * service (a stand-in too, which sells nothing); close answers RESULT_CANCELED.
 */
public class InAppPurchasesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView offer = new TextView(this);
        offer.setText("Go Pro: every tool, no ads");
        offer.setTextSize(20);
        offer.setGravity(Gravity.CENTER);
        layout.addView(offer);
        layout.addView(button("Buy", RESULT_OK));
        layout.addView(button("Close", RESULT_CANCELED));
        setContentView(layout);
    }

    private Button button(String text, final int result) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        return button;
    }
}
