/*
 * Shows a bottom-anchored popup with year, month and day wheels for picking a date no later than
 * today, formats the pick as yyyy-MM-dd and reports it through CallBack. Each full show overload
 * inflates a fresh layout into static fields, fills the wheels, presets them from a given date or
 * from today, dims the host window and shows the popup. The scroll listener and helpers read those
 * same static fields, so only one picker can be live and a show call must run before they touch
 * the wheels. After each scroll, getDateTime resizes the day wheel for the chosen year and month
 * and rewrites dateTime, then either a future pick is clamped back to today or a label counting
 * days from a start date is refreshed. Ok accepts the pick only if it is not after today, and
 * every dismissal path restores full window alpha.
 */
package cn.com.syrerel.yimei.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrerel.widget.CityWheelView.ArrayWheelAdapter;
import cn.com.syrerel.widget.CityWheelView.OnWheelScrollListener;
import cn.com.syrerel.widget.CityWheelView.WheelView;
import cn.com.syrerel.yimei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerPopupWindowUtils {
    /**
     * Shared by all overloads and helpers; replaced on each show and set to null once dismissed.
     */
    private static PopupWindow pw_datepicker;
    /**
     * Host activity whose window alpha is dimmed and restored; also the context for toasts.
     */
    private static Activity mActivity;

    private static WheelView wv_year;
    private static WheelView wv_month;
    private static WheelView wv_day;
    private static Button btn_cancel, btn_ok;
    private static TextView tv_afterOperationTime;
    /**
     * Rebuilt by every initDay call, so it always matches the day wheel's current adapter; the
     * preset code looks up day positions in it.
     */
    private static List<String> dayList;
    /**
     * Labels run from 1970 to the current year, so index i means year 1970 + i, the mapping
     * getDateTime relies on; the last index is this year.
     */
    private static List<String> yearList;
    /**
     * Zero-based month from Calendar, used directly as the month wheel index; currentDay is
     * one-based, so its wheel index is currentDay - 1.
     */
    private static int currentMonth;
    private static int currentDay;
    /**
     * Last date read from the wheels as yyyy-MM-dd, for example "2016-03-07"; only getDateTime
     * writes it, so callers run getDateTime first to get a current value.
     */
    private static String dateTime;
    private static boolean mIsShowAfterOperationTime;
    private static String mOperationTime;
    /**
     * Chooses what the scroll listener does: true clamps a future pick back to today, false
     * refreshes the day-count label measured from mOperationTime.
     */
    private static boolean mHasTime;
    /**
     * Date that the overload without a start date uses to preset the wheels, in the same
     * yyyy-MM-dd shape.
     */
    private static String mCurrentHasTime;

    /**
     * btnOk receives the accepted yyyy-MM-dd string; btnCancel is called only when Cancel is
     * tapped, not when the popup closes another way.
     */
    public interface CallBack {
        void btnOk(String date);

        void btnCancel();
    }

    /**
     * 显示日期控件
     *
     * @param activity
     * @param parent
     * @param surgeryDate
     * @param callBack
     */
    public static String showDatePickerPopupWindow(Activity activity, View parent, String
            surgeryDate, CallBack callBack) {
        // Passes hasTime false, so the scroll listener still takes the day-count branch with
        // surgeryDate as the start; the label stays GONE, but its text is still updated on each
        // scroll.
        return showDatePickerPopupWindow(activity, parent, surgeryDate, false, false, callBack);
    }

    /**
     * 显示日期控件
     *
     * @param activity
     * @param parent
     * @param operationTime         日记开始时间
     * @param hasTime               日记看日期是否在开始时间的后面
     * @param isShowAfterOperationTime 是否显示AfterOperationTime
     */
    public static String showDatePickerPopupWindow(Activity activity, View parent, String
            operationTime, boolean hasTime, boolean isShowAfterOperationTime, CallBack
            callBack) {
        // Static state is overwritten first so that the listeners created below, and
        // scrollListener, see this call's settings.
        mActivity = activity;
        mIsShowAfterOperationTime = isShowAfterOperationTime;
        mOperationTime = operationTime;
        mHasTime = hasTime;
        View view = View.inflate(mActivity, R.layout.pw_datepicker, null);
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        tv_afterOperationTime = (TextView) view.findViewById(R.id.tv_afterOperationTime);
        // Reads the wheels again at tap time and parses both dates with the same day-only pattern,
        // so the comparison ignores time of day; a later date shows a toast and keeps the popup
        // open, while today or earlier goes to the callback and closes it.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateTime1 = null;
                Date currentDate = null;
                try {
                    dateTime1 = sdf.parse(dateTime);
                    currentDate = sdf.parse(getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = dateTime1.getTime() - currentDate.getTime();
                if (diff > 0) {
                    ToastUtils.show(mActivity, "日记时间必须在今天之前哦");
                } else {
                    callBack.btnOk(dateTime);
                    dismissDatePickerPopupWindow();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.btnCancel();
                dismissDatePickerPopupWindow();
            }
        });

        // 年
        // 获取到当前时间的年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        yearList = new ArrayList<String>();
        // The year range ends at the current year, so no future year can be chosen on this wheel.
        for (int i = 1970; i <= year; i++)// 设置年份
        {
            yearList.add((i + "年"));
        }
        String[] years = new String[yearList.size()];
        ArrayWheelAdapter<String> yearsArrayWheelAdapter = new ArrayWheelAdapter<String>(yearList
                .toArray(years), 5);
        wv_year.setAdapter(yearsArrayWheelAdapter);// 设置"年"的显示数据
        wv_year.addScrollingListener(scrollListener);

        // 月
        List<String> monthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)// 设置月份
        {
            monthList.add((i + "月"));
        }
        String[] months = new String[monthList.size()];
        ArrayWheelAdapter<String> monthArrayWheelAdapter = new ArrayWheelAdapter<String>
                (monthList.toArray(months), 5);
        wv_month.setAdapter(monthArrayWheelAdapter);
        // A cyclic wheel wraps from 12 back to 1 instead of stopping at the ends.
        wv_month.setCyclic(true);
        wv_month.addScrollingListener(scrollListener);

        // 日
        // 当前月日期
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        initDay(year, currentMonth + 1);
        wv_day.setCyclic(true);
        wv_day.addScrollingListener(scrollListener);

        // Preset traced for "2016-03-07": split gives "2016", "03" and "07"; the year index is
        // 2016 - 1970 = 46; the month's leading 0 is dropped, so "3月" is found at index 2;
        // initDay(2016, 3) builds 31 days; "07" becomes "7日" at index 6. A month like "10" does
        // not start with 0 and is looked up whole, and indexOf gives -1 for a label that is not in
        // the list.
        if (!TextUtils.isEmpty(mOperationTime)) {
            String[] operationTimes = mOperationTime.split("-");
            int yearPosition = yearList.indexOf(operationTimes[0] + "年");
            wv_year.setCurrentItem(yearPosition);

            String operationTimeMonth = operationTimes[1].substring(0, 1);
            int monthPosition;
            if (Integer.parseInt(operationTimeMonth) == 0) {
                operationTimeMonth = operationTimes[1].substring(1);
                monthPosition = monthList.indexOf(operationTimeMonth + "月");
            } else
                monthPosition = monthList.indexOf(operationTimes[1] + "月");
            wv_month.setCurrentItem(monthPosition);
            // The day wheel is rebuilt for the preset year and month before the day index is set,
            // so a preset such as the 31st has a slot to land on.
            initDay(Integer.parseInt(operationTimes[0]), monthPosition + 1);

            String operationTimeDay = operationTimes[2].substring(0, 1);
            int dayPosition;
            if (Integer.parseInt(operationTimeDay) == 0) {
                operationTimeDay = operationTimes[2].substring(1);
                // dayList at this point was built by initDay for the preset month.
                dayPosition = dayList.indexOf(operationTimeDay + "日");
            } else
                dayPosition = dayList.indexOf(operationTimes[2] + "日");
            wv_day.setCurrentItem(dayPosition);

        } else {
            // With no preset, the wheels show today: the last year entry, the zero-based month and
            // the one-based day minus one.
            wv_year.setCurrentItem(yearList.size() - 1);
            wv_month.setCurrentItem(currentMonth);
            wv_day.setCurrentItem(currentDay - 1);
        }

        // The focusable flag, outside touch and a non-null background let a tap outside close the
        // popup; that path runs the dismiss listener but not the callback.
        pw_datepicker = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        pw_datepicker.setTouchable(true);
        pw_datepicker.setOutsideTouchable(true);
        pw_datepicker.setFocusable(true);
        pw_datepicker.setAnimationStyle(R.style.anim_menu_bottombar);
        pw_datepicker.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap)
                null));

        // Dims the whole activity window behind the popup; every dismissal path sets it back to
        // 1.0.
        setParentViewAlpha(0.5f);
        pw_datepicker.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setParentViewAlpha(1.0f);
                        dismissDatePickerPopupWindow();
                    }
                });

        // dateTime is computed from the preset wheels before showing, so both the label and the
        // return value reflect the initial selection.
        getDateTime();
        if (mIsShowAfterOperationTime) {
            tv_afterOperationTime.setVisibility(View.VISIBLE);
            // Counts days from the start date to the preset date; the result is prefixed to the
            // date in the label.
            String afterOperationDays = calculateOperationDays(mOperationTime, dateTime);
            tv_afterOperationTime.setText(afterOperationDays + dateTime);
        } else {
            tv_afterOperationTime.setVisibility(View.GONE);
        }

        pw_datepicker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // Returned at once, so it is only the initial selection; the user's final pick arrives
        // through CallBack.btnOk.
        return dateTime;
    }


    /**
     * Builds the same popup as the overload above, but separates the date that presets the wheels
     * from the date the day count is measured from.
     */
    public static String showDatePickerPopupWindow(Activity activity, View parent, String
            surgeryDate, String operationTime, boolean isShowAfterOperationTime, CallBack
            callBack) {

        mActivity = activity;
        mIsShowAfterOperationTime = isShowAfterOperationTime;
        // Here the start date used for day counting is surgeryDate, while operationTime only
        // presets the wheels. mHasTime is cleared so the scroll listener updates the day-count
        // label.
        mOperationTime = surgeryDate;
        mHasTime = false;
        View view = View.inflate(mActivity, R.layout.pw_datepicker, null);
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        tv_afterOperationTime = (TextView) view.findViewById(R.id.tv_afterOperationTime);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateTime1 = null;
                Date currentDate = null;
                try {
                    dateTime1 = sdf.parse(dateTime);
                    currentDate = sdf.parse(getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = dateTime1.getTime() - currentDate.getTime();
                if (diff > 0) {
                    ToastUtils.show(mActivity, "日记时间必须在今天之前哦");
                } else {
                    callBack.btnOk(dateTime);
                    dismissDatePickerPopupWindow();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                callBack.btnCancel();
                dismissDatePickerPopupWindow();
            }
        });

        // 年
        // 获取到当前时间的年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        yearList = new ArrayList<String>();
        for (int i = 1970; i <= year; i++)// 设置年份
        {
            yearList.add((i + "年"));
        }
        String[] years = new String[yearList.size()];
        ArrayWheelAdapter<String> yearsArrayWheelAdapter = new ArrayWheelAdapter<String>(yearList
                .toArray(years), 5);
        wv_year.setAdapter(yearsArrayWheelAdapter);// 设置"年"的显示数据
        wv_year.addScrollingListener(scrollListener);

        // 月
        List<String> monthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)// 设置月份
        {
            monthList.add((i + "月"));
        }
        String[] months = new String[monthList.size()];
        ArrayWheelAdapter<String> monthArrayWheelAdapter = new ArrayWheelAdapter<String>
                (monthList.toArray(months), 5);
        wv_month.setAdapter(monthArrayWheelAdapter);
        wv_month.setCyclic(true);
        wv_month.addScrollingListener(scrollListener);

        // 日
        // 当前月日期
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        initDay(year, currentMonth + 1);
        wv_day.setCyclic(true);
        wv_day.addScrollingListener(scrollListener);

        // Presets from the operationTime argument, not from mOperationTime, so the wheels can
        // start on a different date than the one the count is taken from.
        if (!TextUtils.isEmpty(operationTime)) {
            String[] operationTimes = operationTime.split("-");
            int yearPosition = yearList.indexOf(operationTimes[0] + "年");
            wv_year.setCurrentItem(yearPosition);

            String operationTimeMonth = operationTimes[1].substring(0, 1);
            int monthPosition;
            if (Integer.parseInt(operationTimeMonth) == 0) {
                operationTimeMonth = operationTimes[1].substring(1);
                monthPosition = monthList.indexOf(operationTimeMonth + "月");
            } else
                monthPosition = monthList.indexOf(operationTimes[1] + "月");
            wv_month.setCurrentItem(monthPosition);
            initDay(Integer.parseInt(operationTimes[0]), monthPosition + 1);

            String operationTimeDay = operationTimes[2].substring(0, 1);
            int dayPosition;
            if (Integer.parseInt(operationTimeDay) == 0) {
                operationTimeDay = operationTimes[2].substring(1);
                dayPosition = dayList.indexOf(operationTimeDay + "日");
            } else
                dayPosition = dayList.indexOf(operationTimes[2] + "日");
            wv_day.setCurrentItem(dayPosition);

        } else {
            wv_year.setCurrentItem(yearList.size() - 1);
            wv_month.setCurrentItem(currentMonth);
            wv_day.setCurrentItem(currentDay - 1);
        }

        pw_datepicker = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        pw_datepicker.setTouchable(true);
        pw_datepicker.setOutsideTouchable(true);
        pw_datepicker.setFocusable(true);
        pw_datepicker.setAnimationStyle(R.style.anim_menu_bottombar);
        pw_datepicker.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap)
                null));

        setParentViewAlpha(0.5f);
        pw_datepicker.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setParentViewAlpha(1.0f);
                        dismissDatePickerPopupWindow();
                    }
                });

        getDateTime();
        if (mIsShowAfterOperationTime) {
            tv_afterOperationTime.setVisibility(View.VISIBLE);
            // Uses surgeryDate, matching what mOperationTime holds for later scrolls.
            String afterOperationDays = calculateOperationDays(surgeryDate, dateTime);
            tv_afterOperationTime.setText(afterOperationDays + dateTime);
        } else {
            tv_afterOperationTime.setVisibility(View.GONE);
        }

        pw_datepicker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        return dateTime;
    }

    /**
     * 选取当前时间之前时间
     *
     * @param activity
     * @param parent
     * @param hasTime
     * @param currentHasTime
     * @param isClickOutsideDismiss 是否点击外面可以取消
     */
    public static void showDatePickerPopupWindow(Activity activity, View parent, boolean hasTime,
                                                 String currentHasTime, boolean
                                                         isClickOutsideDismiss, CallBack callBack) {
        // Picks a date no later than today: mOperationTime is not assigned here, and when hasTime
        // is true each scroll clamps a future pick back to today instead of updating a label.
        mActivity = activity;
        mHasTime = hasTime;
        mCurrentHasTime = currentHasTime;
        View view = View.inflate(mActivity, R.layout.pw_datepicker, null);
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        tv_afterOperationTime = (TextView) view.findViewById(R.id.tv_afterOperationTime);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateTime1 = null;
                Date currentDate = null;
                try {
                    dateTime1 = sdf.parse(dateTime);
                    currentDate = sdf.parse(getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = dateTime1.getTime() - currentDate.getTime();
                // Same check as the other overloads; only the toast text differs.
                if (diff > 0) {
                    ToastUtils.show(mActivity, "生日必须在今天之前哦");
                } else {
                    callBack.btnOk(dateTime);
                    dismissDatePickerPopupWindow();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                callBack.btnCancel();
                dismissDatePickerPopupWindow();
            }
        });

        // 年
        // 获取到当前时间的年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        yearList = new ArrayList<String>();
        for (int i = 1970; i <= year; i++)// 设置年份
        {
            yearList.add((i + "年"));
        }
        String[] years = new String[yearList.size()];
        ArrayWheelAdapter<String> yearsArrayWheelAdapter = new ArrayWheelAdapter<String>(yearList
                .toArray(years), 5);
        wv_year.setAdapter(yearsArrayWheelAdapter);// 设置"年"的显示数据
        wv_year.addScrollingListener(scrollListener);

        // 月
        List<String> monthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)// 设置月份
        {
            monthList.add((i + "月"));
        }
        String[] months = new String[monthList.size()];
        ArrayWheelAdapter<String> monthArrayWheelAdapter = new ArrayWheelAdapter<String>
                (monthList.toArray(months), 5);
        wv_month.setAdapter(monthArrayWheelAdapter);
        wv_month.setCyclic(true);
        wv_month.addScrollingListener(scrollListener);

        // 日
        // 当前月日期
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        initDay(year, currentMonth + 1);
        wv_day.setCyclic(true);
        wv_day.addScrollingListener(scrollListener);

        // Presets from currentHasTime in the same yyyy-MM-dd shape; an empty or null value falls
        // back to today.
        if (!TextUtils.isEmpty(mCurrentHasTime)) {
            String[] operationTimes = mCurrentHasTime.split("-");
            int yearPosition = yearList.indexOf(operationTimes[0] + "年");
            wv_year.setCurrentItem(yearPosition);

            String operationTimeMonth = operationTimes[1].substring(0, 1);
            int monthPosition;
            if (Integer.parseInt(operationTimeMonth) == 0) {
                operationTimeMonth = operationTimes[1].substring(1);
                monthPosition = monthList.indexOf(operationTimeMonth + "月");
            } else
                monthPosition = monthList.indexOf(operationTimes[1] + "月");
            wv_month.setCurrentItem(monthPosition);
            initDay(Integer.parseInt(operationTimes[0]), monthPosition + 1);

            String operationTimeDay = operationTimes[2].substring(0, 1);
            int dayPosition;
            if (Integer.parseInt(operationTimeDay) == 0) {
                operationTimeDay = operationTimes[2].substring(1);
                dayPosition = dayList.indexOf(operationTimeDay + "日");
            } else
                dayPosition = dayList.indexOf(operationTimes[2] + "日");
            wv_day.setCurrentItem(dayPosition);

        } else {
            wv_year.setCurrentItem(yearList.size() - 1);
            wv_month.setCurrentItem(currentMonth);
            wv_day.setCurrentItem(currentDay - 1);
        }

        pw_datepicker = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, true);
        pw_datepicker.setTouchable(true);
        pw_datepicker.setOutsideTouchable(true);
        pw_datepicker.setFocusable(true);
        // Only when outside dismissal is wanted is the background set. The dismiss listener
        // always restores the window alpha.
        if (isClickOutsideDismiss) {
            pw_datepicker.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(),
                    (Bitmap) null));
        }
        pw_datepicker.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setParentViewAlpha(1.0f);
                        dismissDatePickerPopupWindow();
                    }
                });

        pw_datepicker.setAnimationStyle(R.style.anim_menu_bottombar);
        setParentViewAlpha(0.5f);
        // Unlike the other overloads, this one returns nothing, so the pick is delivered only
        // through the callback.
        pw_datepicker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 日期滚轮停止滚动时触发的事件
     */
    private static OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        // Nothing happens when scrolling begins; all work waits until a wheel settles.
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        // Runs for any of the three wheels. getDateTime first resizes the day wheel to the chosen
        // month and refreshes dateTime, so both branches see the new date.
        @Override
        public void onScrollingFinished(WheelView wheel) {

            getDateTime();
            if (mHasTime) {

                // This path only clamps a future date back to today and shows no label.
                calculateDate(dateTime);

            } else {
                // calculateOperationDays may move the wheels to today when the date is in the
                // future, so getDateTime is called again before the label is set, keeping the
                // shown date in step with the wheels.
                String afterOperationDays = calculateOperationDays(mOperationTime, dateTime);
                getDateTime();
                tv_afterOperationTime.setText(afterOperationDays + dateTime);

            }
        }
    };

    /**
     * Counts whole days from operationTime to dateTime, both yyyy-MM-dd, and returns the label
     * text; it can also move the wheels, so a show call must already have built them.
     */
    public static String calculateOperationDays(String operationTime, String dateTime) {
        String result;
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
        Date operationTime1;
        Date dateTime1;
        Date currentDate;
        try {
            // A null start date is passed to the parser as an empty string rather than null; any
            // parse failure lands in the catch and yields the plain label "变美日期".
            operationTime1 = sdf.parse(operationTime != null ? operationTime : "");
            dateTime1 = sdf.parse(dateTime);
            currentDate = sdf.parse(getCurrentDate());

            long diff = dateTime1.getTime() - currentDate.getTime();

            // For a future date it shows a toast, moves all three wheels back to today and
            // recurses with today's date; that call sees a difference of 0 and takes the counting
            // branch, so the recursion goes only one level deep.
            if (diff > 0) {
                ToastUtils.show(mActivity, "日记时间必须在今天之前哦");
                wv_year.setCurrentItem(yearList.size() - 1);
                wv_month.setCurrentItem(currentMonth);
                wv_day.setCurrentItem(currentDay - 1);
                result = calculateOperationDays(operationTime, getCurrentDate());
            } else {
                // The millisecond difference is divided by one day (86,400,000 ms). For example, a
                // start of 2016-03-01 and a date of 2016-03-11 give 10, producing "变美第10天 ".
                // Integer division truncates toward zero.
                long afterOperationDays = (dateTime1.getTime() - operationTime1.getTime()) / (24 *
                        60 * 60 * 1000);
                // Zero means the same day; a negative value is shown as a positive count of days
                // before the start.
                if (afterOperationDays == 0)
                    result = "变美当天";
                else if (afterOperationDays > 0)
                    result = "变美第" + afterOperationDays + "天 ";
                else
                    result = "变美前第" + (-afterOperationDays) + "天";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            result = "变美日期";
        }
        return result;
    }


    /**
     * Changes the alpha of the activity's own window through its layout attributes; values below 1
     * make everything behind the popup translucent.
     */
    private static void setParentViewAlpha(float alpha) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().setAttributes(params);
    }


    /**
     * The null-and-showing guard lets the buttons and the dismiss listener both call this; after
     * the field is cleared, a later call finds null and does nothing.
     */
    private static void dismissDatePickerPopupWindow() {
        if (pw_datepicker != null && pw_datepicker.isShowing()) {
            pw_datepicker.dismiss();
            pw_datepicker = null;
            setParentViewAlpha(1.0f);
        }
    }


    /**
     * Converts wheel indices to a date: the year index plus 1970, and the month and day indices
     * plus 1, each zero-padded to two digits. For example, indices 46, 1 and 28 give "2016-02-29".
     */
    private static void getDateTime() {
        int n_year = wv_year.getCurrentItem() + 1970;// 初始化时设置了从1970年开始
        int n_month = wv_month.getCurrentItem() + 1;
        // 判断大小月及是否闰年,用来确定"日"的数据
        initDay(n_year, n_month);
        dateTime = (wv_year.getCurrentItem() + 1970) + "-" + ((wv_month.getCurrentItem() + 1) < 10
                ? "0" + (wv_month.getCurrentItem() + 1) : (wv_month.getCurrentItem() + 1)) + "-"
                + ((wv_day.getCurrentItem() + 1) < 10 ? "0" + (wv_day.getCurrentItem() + 1)
                : (wv_day.getCurrentItem() + 1));

    }


    /**
     * Replaces dayList and the day wheel's adapter with one label per day of the given one-based
     * month.
     */
    private static void initDay(int curYear, int curMonth) {
        int n_day = getDay(curYear, curMonth);// 得到当月的天数

        // 日
        dayList = new ArrayList<String>();
        for (int i = 1; i <= n_day; i++) {
            dayList.add(i + "日");
        }
        String[] dayss = new String[dayList.size()];
        ArrayWheelAdapter<String> nowDayArrayWheelAdapter = new ArrayWheelAdapter<String>
                (dayList.toArray(dayss), 5);
        wv_day.setAdapter(nowDayArrayWheelAdapter);
    }


    /**
     * Takes a one-based month: (2016, 2) gives 29, (2015, 2) gives 28, and (2016, 4) gives 30
     * through the default branch.
     */
    private static int getDay(int year, int month) {
        // 能被4整除的年份按闰年处理
        boolean isLeapYear = year % 4 == 0;
        int n_day;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                n_day = 31;
                break;
            case 2:
                if (isLeapYear)
                    n_day = 29;
                else
                    n_day = 28;
                break;
            // The default covers April, June, September and November, and also any value outside 1
            // to 12.
            default:
                n_day = 30;
                break;
        }
        return n_day;
    }

    /**
     * The parameter holds the picked date, not a start date. It is compared with today and, if
     * later, the code shows a toast and resets the wheels to today; nothing is returned, and a
     * parse failure is only printed.
     */
    private static void calculateDate(String operationTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date operationTime1;
        Date dateTime1;
        try {
            operationTime1 = sdf.parse(getCurrentDate());
            dateTime1 = sdf.parse(operationTime);

            long diff = dateTime1.getTime() - operationTime1.getTime();
            if (diff > 0) {
                ToastUtils.show(mActivity, "生日必须在今天之前哦");
                wv_year.setCurrentItem(yearList.size() - 1);
                wv_month.setCurrentItem(currentMonth);
                wv_day.setCurrentItem(currentDay - 1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Today in the device's default time zone, formatted with the same pattern as every parse in
     * this class, so parsed dates compare at day granularity.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        String now = sdf.format(d);
        return now;
    }
}
