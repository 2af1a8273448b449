/*
 * Shows a swipeable pager of daily goal pages whose last page is the newest, with a header giving
 * a title and a two-digit day of month for the selected page. The root view and pager are built
 * once and kept, while bus registration runs from onCreateView to onDestroyView, so the @Subscribe
 * methods only act while a view exists. Bus events rebuild the pager when a new day starts, jump
 * to a picked date by counting days from the user's registration date, and show a dialog or a
 * toast for upload states. onResume posts NewDayEvent itself when the stored date is no longer
 * today, and the header buttons open the calendar and statistics screens.
 */
package com.yf.smart.weloopx.module.goal.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.gattlib.broadcast.AppPreferences;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;
import com.yf.lib.time.TimeUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.event.NewDayEvent;
import com.yf.smart.weloopx.event.PickedDateEvent;
import com.yf.smart.weloopx.event.UploadOriginalEvent;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.FontLoader;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;
import com.yf.smart.weloopx.module.goal.adapter.DailyPagerAdapter;
import com.yf.smart.weloopx.module.goal.activity.CalendarActivity;
import com.yf.smart.weloopx.module.statistic.activity.StatisticsActivity;
import com.yf.smart.weloopx.util.DateHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GoalFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,DailyFragment.View2 {
    private View rootView;

    private ViewPager viewPager;
    private DailyPagerAdapter pagerAdapter;

    private TextView titleView;
    private TextView dateView;
    private ImageView btnLeft;
    private ImageView btnRight;
    /**
     * Date string in TimeUtil.datePattern from creation or the last day change, compared in
     * onResume to detect that midnight has passed.
     */
    private String today;
    
    /**
     * Midnight of the registration date, built lazily by getCalendar and then cached for the
     * fragment's life; it is the day counted as page 0 when a picked date is turned into a page
     * index.
     */
    private Calendar calendar;
    private boolean deviceConnected=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("GoalFragment", " onCreate");
        // Captured here so the first onResume has a date to compare against.
        today = TimeUtil.formatNow(TimeUtil.datePattern);
        init();
    }

    /**
     * Parses the registration date with time fields and strips the time of day, so day differences
     * against another midnight are whole multiples of a day apart from daylight-saving shifts.
     */
    private Calendar getCalendar() {
        if (calendar == null) {
            calendar = TimeUtil.parseCalendarSafe("yyyy-MM-dd HH:mm:ss", UserManager.getInstance().getRegisterDate());
            TimeUtil.clearTimeOfDay(calendar);
        }

        return calendar;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.info("GoalFragment", " onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("GoalFragment", " onCreateView()");

        // The inflated view survives onDestroyView in this field, so a re-created view reuses the
        // same pager, adapter and header instead of rebuilding them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goal, null);
            initPager();
        }

        // Registered on every view creation and unregistered in onDestroyView, keeping the two
        // calls paired.
        BusProvider.getBus().register(this);

        return rootView;
    }

    private void initPager() {
        initHeader();

        pagerAdapter = new DailyPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) rootView.findViewById(R.id.everypagerday);
        viewPager.setAdapter(pagerAdapter);
        // The last index is the newest day; the adapter count minus one selects it.
        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        viewPager.addOnPageChangeListener(this);

        // The listener is added after setCurrentItem, so it was not told about that selection;
        // calling it directly fills in the title and date for the starting page.
        onPageSelected(viewPager.getAdapter().getCount() - 1);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitleText(DateHelper.getDateTitle(getActivity(), pagerAdapter.getHappenDate(position)));
        Logger.verbose("GoalFragment", "happendate = " + pagerAdapter.getHappenDate(position));
        try
        {
            Date date =TimeUtil.parseDate(pagerAdapter.getHappenDate(position),TimeUtil.datePattern);
            // Date.getDate returns the day of the month, padded to two digits: day 7 becomes "07",
            // day 15 stays "15".
            if (date.getDate()<10)
            {
                setDateText("0"+date.getDate());
            }else
            {
                setDateText(""+date.getDate());
            }

        } catch (ParseException e) {
            // On a parse failure the date view keeps whatever text it had, while the title has
            // already been updated.
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initHeader() {

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setTypeface(FontLoader.getTypeface(getActivity()));


        dateView = (TextView) rootView.findViewById(R.id.tvDate);

        btnLeft = (ImageView) rootView.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnRight = (ImageView) rootView.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
    }

    private void setDateText(String text)
    {
        // A null leaves the previous date text and color untouched.
        if(text == null)
            return;

        Logger.verbose("GoalFragment", "date =  " + text);
        dateView.setText(text);
        dateView.setTextColor(getResources().getColor(R.color.tab_title_sel_color));
    }


    public void setTitleText(String text) {
        if (text == null) {
            return;
        }
        titleView.setText(text);
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        Logger.info("GoalFragment", " onDestroyView()");
        super.onDestroyView();
    }

    @Subscribe
    public void onNewDayEvent(final NewDayEvent event) {

        // Bus events may arrive on any thread, and the pager must be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("GoalFragment", "onNewDayEvent");

                // A new adapter is built and stored in the field as well, so its count includes
                // the new day and later getHappenDate calls read from it; then the newest page is
                // selected again.
                viewPager.setAdapter(pagerAdapter = new DailyPagerAdapter(getChildFragmentManager()));
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);

            }
        });
    }

    @Subscribe
    public void onPickedDateEvent(final PickedDateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("GoalFragment", "PickedDateEvent event=" + event.date + " dailyFragmentAdapter.getCount()=" + pagerAdapter.getCount());
                Calendar c = Calendar.getInstance();
                c.setTime(event.date);
                TimeUtil.clearTimeOfDay(c);

                // Both calendars sit at midnight, so the millisecond gap divided by a day is near
                // a whole number; rounding absorbs daylight-saving days, e.g. a 23-hour gap gives
                // about 0.96 and rounds to 1 page.
                Calendar refCalendar = getCalendar();

                // Page index is the number of days since the reference date
                int days = (int) Math.round((c.getTimeInMillis() - refCalendar.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);

                Logger.info("GoalFragment", "PickedDateEvent days=" + days + " viewPager.getCurrentItem()=" + viewPager.getCurrentItem());

                // Already on that page, so nothing moves.
                if (days == viewPager.getCurrentItem()) {
                    return;
                }
                // ViewPager clamps an index below 0 or beyond the last page to the nearest valid
                // page, so dates before registration or after today land on the first or last
                // page.
                viewPager.setCurrentItem(days);
            }
        });
    }

    @Subscribe
    public void onUploadingOriginal(UploadOriginalEvent event)
    {
        // Only the request and fail states do anything; any other state is ignored.
        switch (event.state)
        {
            case request:
            {
                // The dialog is shown through the handler from AppPreferences rather than on the
                // thread that delivered the event.
                AppPreferences.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NoUploadTipsDialog.show(getChildFragmentManager());
                    }
                });

                break;
            }

         case fail:
         {
             AppPreferences.getInstance().getHandler().post(new Runnable(){

                 @Override
                 public void run() {

                     // Any error while building or showing the toast is written to the log record
                     // instead of escaping the runnable.
                     try{
                         Activity act = getActivity();
                         // The runnable may run after the fragment is detached, when there is no
                         // activity to inflate from or attach a toast to.
                         if (act==null)
                         {
                             return;
                         }

                         View view = getActivity().getLayoutInflater().inflate(R.layout.toast_net_unuse, null);
                         Toast toast = new Toast(act);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.setDuration(Toast.LENGTH_SHORT);
                         toast.setView(view);
                         toast.show();
                     }catch (Throwable e)
                     {
                         Logger.writeRecord(Log.getStackTraceString(e));
                     }
                 }
             });

             break;
         }

        }
    }


    /**
     * Dialog showing the upload tips layout, added under the tag "tips"; its OK button only
     * dismisses it.
     */
    public static class NoUploadTipsDialog extends BaseDialogFragment
    {
        public static void show(FragmentManager manager) {
            LoadingDialog.show(new NoUploadTipsDialog(),manager,"tips");
        }

        @Override
        protected View createContentView() {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.ft_no_upload_tips,null);
            contentView.findViewById(R.id.ad_tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissSafely();
                }
            });
            return contentView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("GoalFragment", " onResume()");
        deviceConnected= DeviceUtils.isWN08B08Device();
        // Clearing the stored date before posting means later resumes on the same day do not post
        // again; the event reaches this fragment's own onNewDayEvent because it is registered from
        // onCreateView onward.
        if (!DateHelper.isToday(today)) {
            Logger.info("GoalFragment", " onResume() today=" + today);
            today = TimeUtil.formatNow(TimeUtil.datePattern);
            BusProvider.getBus().post(new NewDayEvent());
        }
    }

    @Override
    public void onDetach() {
        Logger.info("GoalFragment", " onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Logger.info("GoalFragment", " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void scrollToToday() {
        // The last page is the newest day, matching what initPager and onNewDayEvent select.
        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                Intent intent = new Intent(rootView.getContext(), CalendarActivity.class);
                // The calendar screen receives the current page's date string under the
                // "happen_date" key.
                intent.putExtra("happen_date", pagerAdapter.getHappenDate(viewPager.getCurrentItem()));
                startActivity(intent);
                // The first-visit flag is cleared only when the device is connected at that
                // moment; otherwise it stays true and is checked again on the next visit.
                if (isFirstCalendarVisit() && DeviceManager.getInstance().getState().isConnected()) {
                    AppPreferences.getInstance().getPreferences().putBoolean("FIRST_CALENDAR", false);
                }
            }
            break;

            case R.id.btnRight: {
                startActivity(new Intent(rootView.getContext(), StatisticsActivity.class));
            }
            break;

        }
    }

    private boolean isFirstCalendarVisit() {
        // Returns true when the key has never been written, so a fresh install counts as a first
        // visit.
        return AppPreferences.getInstance().getPreferences().getBoolean("FIRST_CALENDAR", true);
    }

}
