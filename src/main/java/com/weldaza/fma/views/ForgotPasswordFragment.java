/*
 * Lets the user ask for a new password by e-mail. onCreateView finds the views, onViewCreated
 * styles the button and wires its click, and onResume creates or resumes a ClientViewDomain and
 * registers this fragment as its reset-password listener. A click checks that the e-mail is not
 * blank, shows a modal progress dialog and calls requestNewPassword. The success or error callback
 * then hides that dialog and shows a result dialog. onPause pauses the domain and hides the
 * progress dialog.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.fragments.FMAFragment;

public class ForgotPasswordFragment extends FMAFragment implements ClientViewDomain.ResetPasswordListener {

    private ClientViewDomain clientViewDomain;

    private Button retrievePassword;
    private EditText emailText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        retrievePassword = (Button) v.findViewById(R.id.next);
        emailText = (EditText) v.findViewById(R.id.user_email);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FMAButtonHelper.setButtonBackgroundColor(retrievePassword, ContextCompat.getColor(getContext(), R.color.successAction));

        // Make the hint look like placeholder text.
        emailText.setHintTextColor(ColorHelper.adjustAlpha(emailText.getTextColors().getDefaultColor(), 0.7f));
        createButtonsListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (clientViewDomain != null) {
            clientViewDomain.onResume();
        } else {
            // The first resume builds the domain with this fragment. Later resumes reuse it and
            // forward onResume instead, so a pending request survives a pause.
            clientViewDomain = new ClientViewDomain(CredentialsManager.getInstance(getContext()), this, null);
        }

        // The listener is set again on every resume, including after the domain's own onResume, so
        // the callbacks keep reaching this fragment.
        clientViewDomain.setResetPasswordListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This relies on onResume having already run, which creates clientViewDomain before any
        // pause.
        clientViewDomain.onPause();

        // Hide any modal progress dialog that is still showing.
        getDialogHelper().hideModalProgressDialog();
    }

    private void createButtonsListener() {
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The one listener dispatches by the identity of the clicked view, so only
                // retrievePassword triggers a request.
                if (v == retrievePassword) {
                    onRetrievePasswordButtonClick();
                }

            }

        };

        retrievePassword.setOnClickListener(btnListener);
    }

    /**
     * Validates the entered e-mail address and requests a new password.
     */
    protected void onRetrievePasswordButtonClick() {
        String email = emailText.getText().toString();
        // The check only rejects null or blank input. For example, "   " is rejected, while "abc"
        // passes and is sent.
        if (!isValidEmailAddress(email)) {
            ApplicationException ex = new ApplicationException(getString(R.string.forgot_password_invalid_email));
            getDialogHelper().showErrorDialog(ex);
        } else {
            // The progress dialog is shown before the request, and each callback hides it first.
            getDialogHelper().showModalProgressDialog();
            clientViewDomain.requestNewPassword(email, true);
        }
    }

    /**
     * Called when the new password request has successfully completed.
     */
    @Override
    public void onSendNewPasswordComplete() {
        getDialogHelper().hideModalProgressDialog();
        String message = getString(R.string.forgot_password_success);
        getDialogHelper().showSuccessDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((FMAActivity) getActivity()).popFragmentStack();
            }
        });
    }

    /**
     * Called when the new password request has failed.
     *
     * @param error the failure cause
     */
    @Override
    public void onSendNewPasswordError(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        // An ApplicationException is shown with its own message. Any other failure is reported as
        // a connection error.
        if (error instanceof ApplicationException) {
            getDialogHelper().showErrorDialog(error);
        } else {
            getDialogHelper().showConnectionErrorDialog();
        }
    }

    private static boolean isEmpty(String string) {
        // Trimming makes an input of only whitespace count as empty.
        return string == null || "".equals(string.trim());
    }

    private static boolean isValidEmailAddress(String email) {
        return !isEmpty(email);
    }
}
