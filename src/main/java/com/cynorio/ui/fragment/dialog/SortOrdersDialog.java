/*
 * Holds only the tab id in its arguments. The choice itself lives in Preferences, which the dialog
 * reads for the checked item and writes on a pick, so the list and the dialog share state only
 * through storage and an empty result bundle.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cynorio.App;
import com.cynorio.Preferences;
import com.cynorio.R;

/**
 * Lets the driver pick how a tab's orders are sorted. The pick is saved for the tab, then the
 * fragment result RESULT tells the list to follow it.
 */
public class SortOrdersDialog extends DialogFragment {
    public static final String RESULT = "sort_orders";
    /** The sorts, in the order of R.array.sort_orders. */
    public static final int SORT_TIME = 0;
    public static final int SORT_DISTANCE = 1;
    public static final int SORT_PRICE = 2;
    private static final String TAB_ID = "tab_id";

    public static void show(FragmentManager fragmentManager, int tabId) {
        SortOrdersDialog dialog = new SortOrdersDialog();
        Bundle args = new Bundle();
        args.putInt(TAB_ID, tabId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, RESULT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int tabId = requireArguments().getInt(TAB_ID);
        Preferences preferences = ((App) requireContext().getApplicationContext()).getPreferences();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sort)
                .setSingleChoiceItems(R.array.sort_orders, preferences.getSort(tabId), (dialog, which) -> {
                    preferences.setSort(tabId, which);
                    // Sent after the write, and apply updates memory at once, so the listener
                    // reads the new sort; the result goes to the parent fragment manager, where
                    // the list listens.
                    getParentFragmentManager().setFragmentResult(RESULT, new Bundle());
                    dismiss();
                })
                .create();
    }
}
