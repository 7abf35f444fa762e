package com.weldaza.fma.domain.view;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.xml.AsyncSendUserNewPasswordRequest;

/**
 * The client's account calls behind a screen. While the screen is paused, no answer reaches it.
 */
public class ClientViewDomain {

    public interface ResetPasswordListener {
        void onSendNewPasswordComplete();

        void onSendNewPasswordError(Exception error);
    }

    private final Fragment fragment;
    private ResetPasswordListener resetPasswordListener;
    private AsyncSendUserNewPasswordRequest request;
    private boolean paused;

    /**
     * @param credentialsManager the studio's; its credentials go with each request
     */
    public ClientViewDomain(CredentialsManager credentialsManager, Fragment fragment, ResetPasswordListener resetPasswordListener) {
        this.fragment = fragment;
        this.resetPasswordListener = resetPasswordListener;
    }

    public void setResetPasswordListener(ResetPasswordListener resetPasswordListener) {
        this.resetPasswordListener = resetPasswordListener;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * Cancels the request in flight.
     */
    public void onPause() {
        paused = true;
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Has the booking server mail the client a new password.
     *
     * @param byEmail whether the client is named by email address rather than by user name
     */
    public void requestNewPassword(String client, boolean byEmail) {
        request = new AsyncSendUserNewPasswordRequest(client, byEmail, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (canDeliver()) {
                    resetPasswordListener.onSendNewPasswordError(error);
                }
            }
        }, new Response.Listener<BaseMindBodyResponse>() {
            @Override
            public void onResponse(BaseMindBodyResponse response) {
                if (!canDeliver()) {
                    return;
                }
                if (response.isSuccess()) {
                    resetPasswordListener.onSendNewPasswordComplete();
                } else {
                    resetPasswordListener.onSendNewPasswordError(new ApplicationException("New password not sent",
                            response.getErrorCode(), response.getMessage()));
                }
            }
        });
        request.execute();
    }

    private boolean canDeliver() {
        return !paused && resetPasswordListener != null && fragment.isAdded();
    }
}
