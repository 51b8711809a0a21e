/*
 * A dialog for editing one line of text, inflated from a layout with a title, an input field and
 * two buttons. Callers set the title, initial text, button labels and listeners through the
 * setters before the dialog is first shown. onCreate reads those fields once through fillViews, so
 * changes made after that never reach the views. onCreate inflates the content at full screen
 * size, then calls findViews before fillViews and bindListeners, because both of those use the
 * views it looks up.
 */
package com.lansavio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavio.AppMain;
import com.lansavio.util.ViewFactory;
import com.yiauv.fuli.apps.android.R;

public class UpdateNickDialog extends Dialog {
    private SubmitListener submitListener;
    private CancelListener cancelListener;
    private String title;
    private String confirmText;
    private String cancelText;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    private EditText inputField;
    private String initialText;
    /**
     * Assigned in onCreate before findViews, which uses it for dp conversion; findViews must not
     * run before that assignment.
     */
    private AppMain screen;

    public UpdateNickDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Neither button dismisses the dialog here; it stays open unless the listener
                // closes it.
                if (UpdateNickDialog.this.submitListener == null) {
                    return;
                }
                // The text is passed exactly as typed, untrimmed and possibly empty.
                String result = inputField.getText().toString();
                submitListener.onSubmit(result);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UpdateNickDialog.this.cancelListener == null) {
                    return;
                }
                cancelListener.onCancel();

            }
        });
    }

    private void fillViews() {
        if (title != null) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(initialText)) {
            inputField.setText(initialText);
            int length = initialText.length();
            // The cursor goes to the end of the text but never past position 10: a 12-character
            // name leaves it after the tenth character.
            length = length <= 10 ? length : 10;
            inputField.setSelection(length);
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    private void findViews() {
        confirmButton = (Button) findViewById(R.id.yes);
        cancelButton = (Button) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        inputField = (EditText) findViewById(R.id.message);
        inputField.setTextColor(Color.BLACK);
        // Gives the input field a hollow rounded outline, 1 dp thick with 5 dp corners, built by
        // ViewFactory.
        inputField.setBackgroundDrawable(ViewFactory.createInsetRoundRectDrawable(
                screen.dpToPx(5), screen.dpToPx(1), Color.parseColor("#f3f3f3")));
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setCancelLabel(String label, CancelListener listener) {
        // A null label keeps the layout's own button text, but the listener is always replaced, so
        // passing a null listener removes any earlier one.
        if (label != null) {
            cancelText = label;
        }
        this.cancelListener = listener;
    }

    public void setConfirmLabel(String label, SubmitListener listener) {
        if (label != null) {
            confirmText = label;
        }
        this.submitListener = listener;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        screen=AppMain.Companion.getOrCreateInstance();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                screen.getScreenWidth(), screen.getScreenHeight());
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_update_nick, null);
        this.setContentView(view, lp);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        findViews();
        fillViews();
        bindListeners();
    }

    public interface SubmitListener {
        void onSubmit(String text);
    }

    public interface CancelListener {
        void onCancel();
    }

}
