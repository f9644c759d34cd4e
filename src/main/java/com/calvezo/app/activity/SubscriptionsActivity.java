/*
 * Runs API init and loads the offered subscriptions on a background thread, turning each into a
 * "title - price" line. The lines go into a plain list on the UI thread. Any failure is logged and
 * shown as an internal error, together with whatever lines were collected before it.
 */
package com.calvezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subscriptions on offer with their prices.
 */
public class SubscriptionsActivity extends AppCompatActivity {
    private static final String TAG = Log.makeLogTag(SubscriptionsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        setTitle(R.string.subscriptions_title);
        final ListView listView = (ListView) findViewById(R.id.subscriptions_list);
        final TextView errorView = (TextView) findViewById(R.id.subscriptions_error);

        new Thread(() -> {
            // Filled only on the worker thread and handed to the adapter after loading ends, so
            // the shown list is never changed.
            final List<String> items = new ArrayList<>();
            boolean failed = false;
            try {
                API api = API.getInstance();
                api.init();
                // Elements arrive as plain Objects; a non-Subscription element throws
                // ClassCastException, which the catch below handles like any failure.
                for (Object subscription : api.getSubscriptions()) {
                    Subscription item = (Subscription) subscription;
                    // The price is a joda Money, whose text carries the currency code and the
                    // amount, such as "Gold - USD 9.99".
                    items.add(item.getTitle() + " - " + item.getPrice());
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot load subscriptions.", e);
                failed = true;
            }
            // A lambda may capture only effectively final locals, so the flag is copied first.
            final boolean showError = failed;
            runOnUiThread(() -> {
                // The adapter is set even after a failure, so items loaded before the error still
                // appear.
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
                if (showError) {
                    errorView.setText(R.string.error_internal);
                }
            });
        }).start();
    }
}
