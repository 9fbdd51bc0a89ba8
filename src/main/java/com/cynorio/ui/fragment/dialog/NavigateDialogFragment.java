/*
 * Keeps only the address row id in its arguments and reloads the row when the dialog is built, so
 * a recreated dialog finds it again.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Address;

import java.util.Locale;

/** Names an address and, on confirm, hands its coordinates to a navigation app as a geo: intent. */
public class NavigateDialogFragment extends DialogFragment {
    private static final String ADDRESS_ID = "address_id";

    public static void show(FragmentActivity activity, long addressId) {
        NavigateDialogFragment dialog = new NavigateDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ADDRESS_ID, addressId);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "navigate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Address address = new Select().from(Address.class).where("Id = ?", requireArguments().getLong(ADDRESS_ID)).executeSingle();
        // Confirming starts ACTION_VIEW with the geo: URI and leaves the choice of app to the
        // system. Locale.US keeps a decimal point, so latitude 55.75 prints as 55.750000 in every
        // locale rather than with a comma that would split the coordinates. Cancel only dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.navigate)
                .setMessage(address.address)
                .setPositiveButton(R.string.navigate, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(Locale.US, "geo:%f,%f", address.lat, address.lng)))))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
