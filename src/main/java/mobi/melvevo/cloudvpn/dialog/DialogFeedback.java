/*
 * Shows a feedback form in a dialog fragment. Once the email is valid and the message is not
 * empty, it sends the message, the package name and device details to the feedback link through
 * RequestStringGet. onCreateDialog inflates the layout and keeps the three views in fields, and
 * onClick reads and checks them, showing any validation message in the hint view inside the open
 * dialog.
 */
package mobi.melvevo.cloudvpn.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.request.Links;
import mobi.melvevo.cloudvpn.request.RequestHelper;
import mobi.melvevo.cloudvpn.request.RequestLink;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.request.RequestStringGet;
import mobi.melvevo.cloudvpn.util.StringUtils;

/**
 * Report
 */
public class DialogFeedback extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Reused for both validation messages, and shown only after a check fails.
     */
    private TextView hint;
    private EditText feedback;
    private EditText email;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
        View vg = getActivity().getLayoutInflater().inflate(R.layout.acm_dialog_feedback, null);
        hint = vg.findViewById(R.id.password_tut);
        feedback = vg.findViewById(R.id.feedback);
        email = vg.findViewById(R.id.email_recovery);
        builder.setTitle(R.string.dialog_feedback_title);
        builder.setView(vg);
        // Passing null here and attaching the listener in onShow replaces AlertDialog's default
        // handler, which would dismiss the dialog on any click. That way the dialog stays open
        // when validation fails.
        builder.setPositiveButton(R.string.button_send, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached in onShow.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(DialogFeedback.this);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View view) {
        String text = feedback.getText().toString();
        String emailTxt = email.getText().toString();
        // Email is checked first, so when both fields are bad only the email message shows.
        if (!StringUtils.isValidEmailAddress(emailTxt)) {
            hint.setText(R.string.dialog_feedback_invalid_email);
            hint.setVisibility(View.VISIBLE);
        } else if (text.equals("")) {
            hint.setText(R.string.dialog_feedback_empty_pas);
            hint.setVisibility(View.VISIBLE);
        } else {
            // Device detail and feedback text pass through RequestHelper.encode before being added.
            // Source and email are added unchanged.
            RequestLink link = new RequestLink(Links.getLinkFeedback());
            link.put("source", getActivity().getPackageName());
            link.put("devicedetail", RequestHelper.encode(CoreApp.getDeviceDetail()));
            link.put("email", emailTxt);
            link.put("sdesc", RequestHelper.encode(text));
            // The request is queued with empty callbacks, so its outcome is not handled here.
            RequestStringGet.newRequest(link, false, "feedback", new RequestListener() {
                @Override
                public void requestStart(String tag) {

                }

                @Override
                public void requestSuccess(String tag, String response) {

                }

                @Override
                public void requestFail(String tag, VolleyError error) {

                }
            }).request();
            // The toast and dismiss run right after the request is queued, without waiting for a
            // response.
            Toast.makeText(getActivity(), R.string.dialog_feedback_success, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
