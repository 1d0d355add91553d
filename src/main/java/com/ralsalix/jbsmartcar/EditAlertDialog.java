/*
 * Builds a text-entry dialog through chained calls. builder inflates the layout and creates the
 * Dialog, the setters fill in its views, show displays it, and getIputMessage reads the field.
 * builder must run before any setter or show, because the view fields and the dialog stay null
 * until then. Both buttons go through setButton, so each one runs the caller's listener first and
 * closes the dialog after.
 */
package com.ralsalix.jbsmartcar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog with a title, a message, one text field and two buttons. Each button runs its listener
 * and then closes the dialog; getIputMessage reads what was typed.
 */
public class EditAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private EditText inputText;
    private Button negButton;
    private Button posButton;

    public EditAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * The layout is inflated with no parent and handed to the dialog as its whole content. Calling
     * builder a second time replaces the dialog and every view, so text and listeners set earlier
     * are lost.
     */
    public EditAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_alert_dialog, null);
        titleText = (TextView) view.findViewById(R.id.edit_dialog_title);
        msgText = (TextView) view.findViewById(R.id.edit_dialog_msg);
        inputText = (EditText) view.findViewById(R.id.edit_dialog_input);
        negButton = (Button) view.findViewById(R.id.edit_dialog_negative);
        posButton = (Button) view.findViewById(R.id.edit_dialog_positive);
        dialog = new Dialog(context);
        // This has to come before setContentView, because Android refuses window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public EditAlertDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public EditAlertDialog setMsg(String msg) {
        msgText.setText(msg);
        return this;
    }

    public EditAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negButton, text, listener);
        return this;
    }

    public EditAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(posButton, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // The caller's listener runs while the dialog is still showing, so it can read the
                // input before the dialog closes.
                dialog.dismiss();
            }
        });
    }

    public String getIputMessage() {
        // Leading and trailing spaces are removed, so a field holding only spaces gives "".
        return inputText.getText().toString().trim();
    }

    public void show() {
        dialog.show();
    }
}
