/*
 * Shows the logged-in driver's profile, balance, rating and trip and earnings statistics fetched
 * from a server. onCreateView binds the views and initView fills them, but until driverInfo exists
 * initView only sets the login and the rating rows. onActivityCreated either restores driverInfo
 * from saved state or sends a request. A response stores the data, saves the virtual company id to
 * preferences and refills the view. On failure the request is retried with the next server index
 * until none is left, and then the user is sent to the main screen.
 */
package com.cynorio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cynorio.R;
import com.cynorio.http.request.DriverInfoRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.DriverInfo;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.utils.Format;

import java.util.Locale;

public class DriverInfoFragment extends BaseFragment implements HttpRequest.OnResponseListener<DriverInfo>{

    /**
     * Bundle key for the fetched DriverInfo, so a recreated fragment can show it without a new
     * request.
     */
    private static final String DRIVER_INFO_STATE = "driver_info_state";

    private TextView mSessionStatisticTextView;
    private TextView mWeekStatisticTextView;
    private TextView mMonthStatisticTextView;
    private TextView mLastMonthStatisticTextView;
    private TextView mLast30DaysStatisticTextView;

    private TextView mSessionEarningsTextView;
    private TextView mWeekEarningsTextView;
    private TextView mMonthEarningsTextView;
    private TextView mLastMonthEarningsTextView;
    private TextView mLast30DaysEarningsTextView;

    private TextView mCallSignTextView;
    private TextView mBalanceTextView;
    private TableRow mRatingLayout;
    private TextView mRatingTextView;
    private TableRow mRatingPositionLayout;
    private TextView mRatingPositionTextView;

    private TextView mDriverNameTextView;
    private TextView mPhoneNumberTextView;
    private TextView mCarTextView;

    private TableRow mGroupLayout;
    private TextView mGroupTextView;

    /**
     * Server index passed to each request. onException advances it through updateServerIndex, and
     * -1 means no server is left to try.
     */
    private int index = 0;

    /**
     * Null until a response arrives or saved state is restored.
     */
    private DriverInfo driverInfo;
    /**
     * The last request sent. It is kept so its listener can be removed on destroy and so
     * onException can ask it for the next server index.
     */
    private DriverInfoRequest driverInfoRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_info, container, false);

        mCallSignTextView = view.findViewById(R.id.driver_info_textView_callSign);
        mBalanceTextView = view.findViewById(R.id.driver_info_textView_balance);
        mRatingLayout = view.findViewById(R.id.driver_info_tableRow_rating);
        mRatingTextView = view.findViewById(R.id.driver_info_textView_rating);
        mRatingPositionLayout = view.findViewById(R.id.driver_info_tableRow_rating_position);
        mRatingPositionTextView = view.findViewById(R.id.driver_info_textView_rating_position);
        mSessionStatisticTextView = view.findViewById(R.id.driver_info_textView_session_statistic);
        mWeekStatisticTextView = view.findViewById(R.id.driver_info_textView_week_statistic);
        mMonthStatisticTextView = view.findViewById(R.id.driver_info_textView_month_statistic);
        mLastMonthStatisticTextView = view.findViewById(R.id.driver_info_textView_last_month_statistic);
        mLast30DaysStatisticTextView = view.findViewById(R.id.driver_info_textView_last_30_days_statistic);

        TextView earningsSectionHeader = view.findViewById(R.id.earnings_section_header_view);
        // Header and body follow the same preference, so the earnings section shows or hides as a
        // whole.
        earningsSectionHeader.setVisibility(app.getPreferences().showDriverEarnings() ? View.VISIBLE : View.GONE);

        TableLayout earningsSectionBody = view.findViewById(R.id.earnings_section_body_view);
        earningsSectionBody.setVisibility(app.getPreferences().showDriverEarnings() ? View.VISIBLE : View.GONE);

        mSessionEarningsTextView = view.findViewById(R.id.driver_info_textView_session_earnings);
        mWeekEarningsTextView = view.findViewById(R.id.driver_info_textView_week_earnings);
        mMonthEarningsTextView = view.findViewById(R.id.driver_info_textView_month_earnings);
        mLastMonthEarningsTextView = view.findViewById(R.id.driver_info_textView_last_month_earnings);
        mLast30DaysEarningsTextView = view.findViewById(R.id.driver_info_textView_last_30_days_earnings);

        mDriverNameTextView = view.findViewById(R.id.driver_info_textView_name);
        mPhoneNumberTextView = view.findViewById(R.id.driver_info_textView_phone_number);
        mCarTextView = view.findViewById(R.id.driver_info_textView_car);

        mGroupLayout = view.findViewById(R.id.driver_info_tableRow_group);
        mGroupTextView = view.findViewById(R.id.driver_info_textView_group);

        // This first fill uses whatever driverInfo holds. When it is still null, only the login
        // and rating rows are set and the data fields keep the layout's text.
        initView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved bundle replaces the field even when it has no DriverInfo under the key; the
        // field then becomes null and a request is sent. Without a bundle, a value this instance
        // already holds is shown instead of fetching again.
        if (savedInstanceState != null) {
            driverInfo = savedInstanceState.getParcelable(DRIVER_INFO_STATE);
        }
        if (driverInfo == null) {
            requestDriverInfo();
        } else {
            initView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before data arrives, so a restore at that point starts a fresh request.
        if (driverInfo != null) {
            outState.putParcelable(DRIVER_INFO_STATE, driverInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driverInfoRequest != null) {
            // Detaching the listener keeps a late response from updating this fragment after it
            // is destroyed. A response that comes while the screen is only stopped is still shown.
            driverInfoRequest.setOnResponseListener(null);
        }
    }

    /**
     * Each call builds a new request for the current server index and replaces the stored one. The
     * pending indicator shows only while the fragment is attached, and the host is cast to
     * BaseActivity.
     */
    private void requestDriverInfo() {
        driverInfoRequest = new DriverInfoRequest(app, index);
        driverInfoRequest.setOnResponseListener(this);
        app.getRequestManager().execute(driverInfoRequest);
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).showPending(true);
        }
    }

    private void initView() {
        String currency = app.getPreferences().getCurrency();

        // Rating rows are hidden when rating is disabled but never made visible here, so otherwise
        // they keep the layout's visibility.
        if (!app.getPreferences().isRatingEnabled()) {
            mRatingLayout.setVisibility(View.GONE);
            mRatingPositionLayout.setVisibility(View.GONE);
        }

        mCallSignTextView.setText(app.getPreferences().getLogin());

        if (driverInfo != null) {
            if (driverInfo.group != null) {
                mGroupLayout.setVisibility(View.VISIBLE);
                mGroupTextView.setText(String.format("%s", driverInfo.group));
            } else {
                mGroupLayout.setVisibility(View.GONE);
            }
            // The balance uses the US locale, so it always has a dot and two decimals; for
            // example, 12.5 shows as "12.50".
            mBalanceTextView.setText(String.format(Locale.US, "%1$.2f", driverInfo.balance));
            mRatingTextView.setText(String.format("%s", driverInfo.rating));
            mRatingPositionTextView.setText(String.format("%s", driverInfo.ratingPosition));

            mDriverNameTextView.setText(driverInfo.name);

            mPhoneNumberTextView.setText(driverInfo.phone);
            mCarTextView.setText(driverInfo.car);

            // Statistics and earnings are filled only when present. A null block leaves those
            // fields with their earlier or layout text.
            if (driverInfo.stats != null) {
                mSessionStatisticTextView.setText(String.valueOf(driverInfo.stats.session));
                mWeekStatisticTextView.setText(String.valueOf(driverInfo.stats.week));
                mMonthStatisticTextView.setText(String.valueOf(driverInfo.stats.month));
                mLastMonthStatisticTextView.setText(String.valueOf(driverInfo.stats.lastMonth));
                mLast30DaysStatisticTextView.setText(String.valueOf(driverInfo.stats.last30Days));
            }

            if (driverInfo.earnings != null) {
                // Earnings are formatted with the currency read at the start of initView.
                mSessionEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.session, currency));
                mWeekEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.week, currency));
                mMonthEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.month, currency));
                mLastMonthEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.lastMonth, currency));
                mLast30DaysEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.last30Days, currency));
            }
        }
    }

    @Override
    public void onResponse(DriverInfo response) {
        // The pending indicator is hidden before the data is checked, so it also clears on a null
        // response.
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).showPending(false);
        }

        driverInfo = response;

        // A null response leaves the view as it was and driverInfo null, so nothing is saved for
        // recreation and a later restore fetches again.
        if (driverInfo != null) {
            app.getPreferences().setVirtualCompanyId(driverInfo.virtualCompanyId);
            initView();
        }
    }

    @Override
    public void onException(Exception e) {
        // updateServerIndex takes the current index and returns the next index to try, or -1 when
        // none is left. At -1 a toast is shown, MainActivity is started and the host activity is
        // finished.
        index = driverInfoRequest.updateServerIndex(index);
        if(index != -1){
            requestDriverInfo();
        } else {
            Toast.makeText(requireContext(), getText(R.string.error_connection_failed), Toast.LENGTH_LONG).show();
            startActivity(new Intent(requireActivity(), MainActivity.class));
            requireActivity().finish();
        }
    }
}
