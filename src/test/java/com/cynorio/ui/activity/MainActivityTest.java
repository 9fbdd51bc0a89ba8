package com.cynorio.ui.activity;

import static com.cynorio.TestData.at;
import static com.cynorio.TestData.broadcastOrder;
import static com.cynorio.TestData.text;
import static com.cynorio.TestData.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the activity that the manifest's launcher intent names and gives its list. */
    static RecyclerView launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherOpensOrdersOfOneDayUnderItsHeader() throws Exception {
        broadcastOrder(1, "Lenina 1", at(20, 9, 30), 12.5);
        broadcastOrder(2, "Mira 7", at(20, 8, 15), 20);

        RecyclerView list = launch();
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals("20.12.2026", text(row(list, 0), R.id.orders_header_textView_date));
        assertEquals("Mira 7", text(row(list, 1), R.id.order_textView_address));
        assertEquals("08:15", text(row(list, 1), R.id.order_textView_time));
        assertEquals("Lenina 1", text(row(list, 2), R.id.order_textView_address));
        assertEquals("12.5 USD", text(row(list, 2), R.id.order_textView_company));
    }
}
