/*
 * Collects a login and a password and rejects empty input on the UI thread. It then runs API init
 * and login on a background thread and comes back to the UI thread to act on the result. The API
 * is the shared singleton, so a successful login changes the session that every other screen uses.
 */
package com.calvezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.User;

/**
 * Logs the user in with a login and a password; closes on success.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText mLoginView;
    private EditText mPasswordView;
    private TextView mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);
        mLoginView = (EditText) findViewById(R.id.login);
        mPasswordView = (EditText) findViewById(R.id.password);
        mErrorView = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_button).setOnClickListener(view -> login());
    }

    private void login() {
        // Only the login is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        final String login = mLoginView.getText().toString().trim();
        final String password = mPasswordView.getText().toString();
        // A login of only spaces is empty after trimming and is rejected here, before any network
        // work starts.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            mErrorView.setText(R.string.login_error_empty);
            return;
        }
        // Clears the message from an earlier attempt before the new one runs.
        mErrorView.setText(null);
        // init and login do network work, which Android does not allow on the main thread.
        new Thread(() -> {
            API api = API.getInstance();
            api.init();
            final User user = api.login(login, password);
            // Views may only be touched on the UI thread; a null user is how a failed login comes
            // back.
            runOnUiThread(() -> {
                if (user != null) {
                    finish();
                } else {
                    mErrorView.setText(R.string.login_error_failed);
                }
            });
        }).start();
    }
}
