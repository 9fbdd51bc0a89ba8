/*
 * Shows DriverInfoFragment as its whole content; MainActivity's menu item starts it.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;

import com.cynorio.ui.fragment.DriverInfoFragment;

public class DriverInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new DriverInfoFragment());
    }
}
