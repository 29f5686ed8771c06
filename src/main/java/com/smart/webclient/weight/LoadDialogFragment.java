/*
 * Shows a loading dialog that the user can't cancel. Its message lives in the fragment's argument
 * bundle, so onCreateView shows the latest text from newInstance or refreshText whenever the view
 * is built.
 */
package com.smart.webclient.weight;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.webclient.R;

/**
 * Modal progress dialog whose text can be changed while it shows. Its content is the fragment's
 * view.
 */
public class LoadDialogFragment extends DialogFragment {

    private static final String TEXT = "text";
    private TextView mText;

    public static LoadDialogFragment newInstance(String text) {
        LoadDialogFragment fragment = new LoadDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.load_dialog_layout, container, false);
        mText = view.findViewById(R.id.load_dialog_text);
        mText.setText(getArguments().getString(TEXT));
        setCancelable(false);
        return view;
    }

    public void refreshText(String text) {
        // The bundle is written first so a view created later starts with the newest text; the
        // TextView is touched only after onCreateView has set it.
        getArguments().putString(TEXT, text);
        if (mText != null) {
            mText.setText(text);
        }
    }
}
