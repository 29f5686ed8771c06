package com.smart.webclient.weight;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Modal progress dialog whose text can be changed while it shows.
 */
public class LoadDialogFragment extends DialogFragment {

    private static final String TEXT = "text";

    public static LoadDialogFragment newInstance(String text) {
        LoadDialogFragment fragment = new LoadDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(TEXT));
        setCancelable(false);
        return dialog;
    }

    public void refreshText(String text) {
        getArguments().putString(TEXT, text);
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(text);
        }
    }
}
