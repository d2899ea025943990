/*
 * Builds its layout and wires the confirm button in the constructor; the listener is read only at
 * the click, so it may be set any time before that.
 */
package com.valdelix.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valdelix.macrochip.ruko.drone.R;

/**
 * Asks for a password; confirm hands the text entered to the listener and closes the dialog.
 */
public class PasswordDialog extends Dialog {

    public interface OnPasswordListener {
        void onPasswordEntered(String password);
    }

    private OnPasswordListener listener;

    public PasswordDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_password);
        final EditText passwordEt = findViewById(R.id.password_et);
        findViewById(R.id.password_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; the EditText is still held, so
                // its text can be read afterwards, and an empty field gives an empty string.
                dismiss();
                // With no listener set, the entered text is dropped.
                if (listener != null) {
                    listener.onPasswordEntered(passwordEt.getText().toString());
                }
            }
        });
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }
}
