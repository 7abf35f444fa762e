/*
 * Base fragment giving lazy access to a DialogHelper tied to the host activity, and to the app's
 * Application.
 */
package com.weldaza.fma.views.fragments;

import android.support.v4.app.Fragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.DialogHelper;

/**
 * Base of the app's fragments.
 */
public class FMAFragment extends Fragment {

    private DialogHelper dialogHelper;

    public DialogHelper getDialogHelper() {
        // Built on first use with the activity attached at that time, then reused.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }

    public Application getFMAApplication() {
        // Works only while the fragment is attached, since getActivity returns null before attach
        // and after detach.
        return (Application) getActivity().getApplication();
    }
}
