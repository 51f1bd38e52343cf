/*
 * Vault entry screen. Digit keys append to the text in passwordInput, delete trims it, and OK
 * compares it with the password stored through SecurityPreferences. The typed text lives only in
 * that TextView, so each onClick reads it, edits it and writes it back. A match opens
 * PhotoUnhideActivity and finishes this screen, so back does not return here.
 */
package com.evnoto.photo.video.gallery.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.TextView;

import com.privoto.prefs.SecurityPreferences;

/**
 * The way into the vault: the keypad of PhotoUnhideActivity.PasswordDialog, checked against the
 * stored password (default "1234") when OK is pressed.
 */
public class Login extends Activity implements View.OnClickListener {
    /**
     * A key's index in this array is the digit it types, so the order must stay 0 to 9.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    private TextView passwordInput;
    private TextView statusText;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        prefs = SecurityPreferences.getPreferences(this);
        passwordInput = (TextView) findViewById(R.id.tv_alt_pass);
        statusText = (TextView) findViewById(R.id.tv_topon_password);
        for (int key : KEYS) {
            findViewById(key).setOnClickListener(this);
        }
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.iv_btn_ok).setOnClickListener(this);
        findViewById(R.id.forgot_password).setVisibility(View.GONE);
        statusText.setText("Enter Password");
    }

    @Override
    public void onClick(View v) {
        String typedPassword = passwordInput.getText().toString();
        // Finds the pressed digit key by its id and appends its index; btn7 sits at index 7 and
        // adds "7".
        for (int i = 0; i < KEYS.length; i++) {
            if (v.getId() == KEYS[i]) {
                typedPassword = typedPassword + i;
            }
        }
        // Delete and OK do nothing on empty input; the text is written back unchanged.
        if (v.getId() == R.id.btn_delete && typedPassword.length() > 0) {
            typedPassword = typedPassword.substring(0, typedPassword.length() - 1);
        } else if (v.getId() == R.id.iv_btn_ok && typedPassword.length() > 0) {
            if (prefs.getString("security_password", "1234").equalsIgnoreCase(typedPassword)) {
                startActivity(new Intent(this, PhotoUnhideActivity.class));
                finish();
                return;
            }
            Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show();
            statusText.setText("Wrong password");
            // A wrong entry clears the input, so the next attempt starts empty.
            typedPassword = "";
        }
        passwordInput.setText(typedPassword);
    }
}
