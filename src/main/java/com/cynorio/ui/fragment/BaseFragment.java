/*
 * Gives each fragment the App object once it is attached, for its preferences, location and
 * requests; app is null until onAttach.
 */
package com.cynorio.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cynorio.App;

public class BaseFragment extends Fragment {
    protected App app;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        app = (App) context.getApplicationContext();
    }
}
