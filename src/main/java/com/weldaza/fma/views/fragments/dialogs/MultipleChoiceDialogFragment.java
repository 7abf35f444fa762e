/*
 * Shows a titled list of checkable items and reports the ticked ones to a listener when OK is
 * pressed. newInstance packs the items, the initial selection and a choice mode into the arguments
 * bundle. onCreateDialog rebuilds labels and a checked array from that bundle, and the checkbox
 * listener keeps the array current. onStart applies the choice mode to the dialog's list. The
 * listener and the outside-touch flag live only in fields, not in the bundle.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items to tick, the selected ones ticked at the start; OK hands back the ticked ones.
 */
public class MultipleChoiceDialogFragment extends DialogFragment {

    public interface OnDialogItemSelectedListener<T> {
        void onDialogItemsSelected(List<T> result);
    }

    private static final String ARG_TITLE = "MultipleChoiceDialogFragment.ARG_TITLE";
    private static final String ARG_ITEMS = "MultipleChoiceDialogFragment.ARG_ITEMS";
    private static final String ARG_SELECTED = "MultipleChoiceDialogFragment.ARG_SELECTED";
    private static final String ARG_CHOICE_MODE = "MultipleChoiceDialogFragment.ARG_CHOICE_MODE";

    /**
     * Held only in memory, so a fragment rebuilt from its arguments alone has no listener, and OK
     * then reports nothing because of the null check.
     */
    private OnDialogItemSelectedListener<Parcelable> listener;
    private boolean canceledOnTouchOutside;

    /**
     * @param items      all items; null for none
     * @param selected   the items ticked at the start; null for none
     * @param choiceMode the list's choice mode, e.g. ListView.CHOICE_MODE_MULTIPLE
     */
    @SuppressWarnings("unchecked")
    public static MultipleChoiceDialogFragment newInstance(String title, ArrayList<? extends Parcelable> items,
            ArrayList<? extends Parcelable> selected, int choiceMode, OnDialogItemSelectedListener listener) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // A null list is stored as an empty one, so onCreateDialog can size its arrays without a
        // null check. The same holds for the selected list below.
        args.putParcelableArrayList(ARG_ITEMS, items != null ? new ArrayList<>(items) : new ArrayList<Parcelable>());
        args.putParcelableArrayList(ARG_SELECTED, selected != null ? new ArrayList<>(selected) : new ArrayList<Parcelable>());
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        MultipleChoiceDialogFragment fragment = new MultipleChoiceDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Parcelable> items = getArguments().getParcelableArrayList(ARG_ITEMS);
        ArrayList<Parcelable> selected = getArguments().getParcelableArrayList(ARG_SELECTED);
        // Labels come from toString, and ticks from contains, which uses equals. Example: with
        // items [A, B, C] and selected [C], checked starts as [false, false, true].
        CharSequence[] labels = new CharSequence[items.size()];
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).toString();
            checked[i] = selected.contains(items.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the array in step with each tap, because the OK handler reads
                        // ticks from this array and not from the list view.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks the items in list order, so the result keeps that order. If
                        // nothing is ticked, an empty list is still delivered.
                        List<Parcelable> result = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            if (checked[i]) {
                                result.add(items.get(i));
                            }
                        }
                        if (listener != null) {
                            listener.onDialogItemsSelected(result);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The flag is read when the dialog is built, so setCanceledOnTouchOutside only takes
        // effect if it is called before the dialog is created.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        // The choice mode is applied after super.onStart, which shows the dialog and so builds its
        // list view.
        super.onStart();
        ((AlertDialog) getDialog()).getListView().setChoiceMode(getArguments().getInt(ARG_CHOICE_MODE));
    }
}
