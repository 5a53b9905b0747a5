/*
 * Shows a doctor's appointment analytics as three charts: patients per age band, appointments per
 * day and patients by gender. On creation it sets a seven-day window ending yesterday. It then
 * sends the clinic and doctor IDs, six appointment statuses, the window and five age ranges as
 * JSON to the GetAppointmentsAnalytics call, and passes the Gson-parsed reply to the three chart
 * builders in turn. The date menu opens DateRangeActivity, whose result replaces the window and
 * repeats the same request. appointmentStartTime and appointmentEndTime are the shared state: each
 * request captures them, and a success whose captured range no longer matches is dropped.
 */
package com.dalmeza.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.callback.ApiListener;
import com.dalmeza.appointment.chartvalueformatter.BarChartBarValueFormatter;
import com.dalmeza.appointment.chartvalueformatter.BarChartXAxisValueFormatter;
import com.dalmeza.appointment.chartvalueformatter.CustomPercentFormatter;
import com.dalmeza.appointment.common.PublicEnum;
import com.dalmeza.appointment.common.PublicObjects;
import com.dalmeza.appointment.model.analyticsnew.AgeBandRatio;
import com.dalmeza.appointment.model.analyticsnew.AnalyticsModelNew;
import com.dalmeza.appointment.network.api.Api;
import com.dalmeza.appointment.utils.CommonFunctions;
import com.dalmeza.appointment.utils.DateRangeActivity;
import com.dalmeza.appointment.utils.KeyboardUtils;
import com.dalmeza.appointment.utils.Logger;
import com.dalmeza.appointment.utils.MyDateUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsActivity extends AppCompatActivity {
    private Context context;
    private NestedScrollView nestedScrollViewAnalytics;
    private TextView textViewErrMessage;
    private Api api;
    /**
     * False between onPause and onResume. Every API callback checks it first and returns without
     * touching views, so a reply that lands while the screen is paused is discarded, not applied
     * later, and nothing re-requests on resume.
     */
    private Boolean IS_ACTIVITY_EXIST = true;
    Handler mHandler = new Handler();
    MyDateUtil myDateUtil = new MyDateUtil();
    private BarChart barChartAgeBand;
    private PieChart pieChartAppointment, pieChartPatientDemographic;
    /**
     * Starts as the instance made with the field; fetchFirstPageRecords replaces it with a
     * calendar for today's parsed date and then shifts it backwards, so afterwards it holds the
     * window start, not today.
     */
    private Calendar currentCal = Calendar.getInstance(Locale.US);
    /**
     * Pattern of the StartDate and EndDate strings sent to the service; it also parses today's
     * date back in fetchFirstPageRecords, so both uses rely on the same MM-dd-yyyy form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    /**
     * Range of the current request in MM-dd-yyyy. It is set by fetchFirstPageRecords or
     * displayCalenderOutput before each executeAnalyticsService call, and onSuccess compares
     * against it to spot replies for an older range.
     */
    private String appointmentStartTime, appointmentEndTime;
    /**
     * Links startActivityForResult in openCalenderActivity to the check in onActivityResult;
     * results with any other request code are ignored there.
     */
    private final int REQUEST_CODE_CALENDER = 1035;
    /**
     * Nine slice colours shared by both pie charts. Slices take them in order, and the gender
     * legend hands them out in the same order to non-zero entries so its squares match the slices.
     */
    public static final int[] DEMOGRAPHIC_COLORS = {
            Color.rgb(0, 153, 0),
            Color.rgb(153, 76, 0),
            Color.rgb(0, 153, 153),
            Color.rgb(204, 0, 102),
            Color.rgb(0, 25, 51),
            Color.rgb(0, 102, 102),
            Color.rgb(153, 0, 0),
            Color.rgb(0, 0, 102),
            Color.rgb(0, 102, 0)
    };
    private String filterStartDate = "", filterEndDate = "";
    /**
     * Bar labels in display order. Each must equal, ignoring case, the Age string the reply gives
     * for a band; their order fixes bar x positions 1 to 5 and matches the ranges built in
     * getAgeGroupJsonArray.
     */
    private String[] ageGroup = new String[]{"0-20", "20-40", "40-60", "60-80", "80-100"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);
        context = this;
        IS_ACTIVITY_EXIST = true;

        // initViews must run before fetchFirstPageRecords, because the request path writes to
        // textViewErrMessage and the scroll view straight away.
        setupToolbar();
        initViews();
        fetchFirstPageRecords();
    }

    private void fetchFirstPageRecords() {
        // The pattern keeps only the date, so the parse below yields today without the current
        // time of day.
        String currentDateTime = myDateUtil.getCurrDateTime("MM-dd-yyyy", null);//get current date+time
        try {
            // If parsing fails, currentCal keeps the instance created with the field, so the
            // window is still computed, from the construction time.
            currentCal = MyDateUtil.getCalendar(dateFormat.parse(currentDateTime));//convert in calendar
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //appointment last 7 days record
        currentCal.add(Calendar.DATE, -1);//Today's date minus -1
        appointmentEndTime = dateFormat.format(currentCal.getTime());
        currentCal.add(Calendar.DATE, -6);//Today's date minus -7
        // Example: with today on day 10 of a month, the end becomes day 9 and, after the further
        // six-day step, the start day 3, a seven-day span that leaves out today.
        appointmentStartTime = dateFormat.format(currentCal.getTime());

        // Both window fields must be set first, because executeAnalyticsService reads them into
        // the request body and captures them for the staleness check.
        executeAnalyticsService();
    }

    /**
     * Setup Toolbar
     */
    private void setupToolbar() {
        // getSupportActionBar returns null when the theme supplies no action bar; the catch keeps
        // that from stopping onCreate.
        try {
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setTitle(getString(R.string.title_view_analytics));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        textViewErrMessage = (TextView) findViewById(R.id.textViewErrMessage);
        nestedScrollViewAnalytics = (NestedScrollView) findViewById(R.id.nestedScrollViewAnalytics);
        barChartAgeBand = (BarChart) findViewById(R.id.barChartAgeBand);
        pieChartAppointment = (PieChart) findViewById(R.id.pieChartAppointment);
        pieChartPatientDemographic = (PieChart) findViewById(R.id.pieChartPatientDemographic);
    }

    @Override
    protected void onPause() {
        // Any reply arriving from now until onResume is dropped by the callbacks rather than
        // queued.
        IS_ACTIVITY_EXIST = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ACTIVITY_EXIST = true;
    }

    /**
     * age group
     *
     * @return age group ranges sent to the analytics service
     */
    private JSONArray getAgeGroupJsonArray() {
        // Five contiguous ranges whose neighbours share a bound (20, 40, 60, 80); which side owns
        // a shared bound is up to the service. Order and bounds stay aligned with ageGroup, whose
        // labels are matched against the reply.
        JSONArray jsonArray = new JSONArray();
        try {
            //age group 0-20
            JSONObject jsonObjectGroup1 = new JSONObject();
            jsonObjectGroup1.put("LowerLimit", 0);
            jsonObjectGroup1.put("UpperLimit", 20);
            jsonArray.put(jsonObjectGroup1);
            //age group 20-40
            JSONObject jsonObjectGroup2 = new JSONObject();
            jsonObjectGroup2.put("LowerLimit", 20);
            jsonObjectGroup2.put("UpperLimit", 40);
            jsonArray.put(jsonObjectGroup2);
            //age group 40-60
            JSONObject jsonObjectGroup3 = new JSONObject();
            jsonObjectGroup3.put("LowerLimit", 40);
            jsonObjectGroup3.put("UpperLimit", 60);
            jsonArray.put(jsonObjectGroup3);
            //age group 60-80
            JSONObject jsonObjectGroup4 = new JSONObject();
            jsonObjectGroup4.put("LowerLimit", 60);
            jsonObjectGroup4.put("UpperLimit", 80);
            jsonArray.put(jsonObjectGroup4);
            //age group 80-100
            JSONObject jsonObjectGroup5 = new JSONObject();
            jsonObjectGroup5.put("LowerLimit", 80);
            jsonObjectGroup5.put("UpperLimit", 100);
            jsonArray.put(jsonObjectGroup5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void displayNoRecordFound() {
        // Hides the chart container; executeAnalyticsService shows it again and blanks this text,
        // but leaves the text view itself visible.
        textViewErrMessage.setText(getString(R.string.text_record_not_found));
        textViewErrMessage.setVisibility(View.VISIBLE);
        nestedScrollViewAnalytics.setVisibility(View.GONE);
    }

    private void executeAnalyticsService() {
        textViewErrMessage.setText("");
        nestedScrollViewAnalytics.setVisibility(View.VISIBLE);
        //prepare appointment type array
        List<String> listAppointmentType = new ArrayList<>();
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Arrived.getValue()));
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.DidNotAttend.getValue()));
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Late.getValue()));
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Confirmed.getValue()));
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.BeingSeen.getValue()));
        listAppointmentType.add(CommonFunctions.getAppointmentStatus(PublicEnum.AppointmentStatusType.Seen.getValue()));
        // Joined with commas and no spaces, so the request names exactly these six statuses, in
        // this order, as one AppointmentType string.
        String appointmentType = TextUtils.join(",", listAppointmentType);

        //add age group
        JSONArray jsonArrayAgeGroup = getAgeGroupJsonArray();

        JSONObject jsonObject = new JSONObject();
        try {
            // The session chain is read inside the try: a missing login, profile or clinic throws,
            // is caught and printed, and the request still goes out with only the fields put
            // before the failure.
            jsonObject.put("ClinicID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getClinicRecordId());
            jsonObject.put("DoctorID", PublicObjects.Login.getLoginModel().getStaffProfileModel().getDoctorRecordId());
            jsonObject.put("PatientID", "");
            jsonObject.put("AppointmentType", appointmentType);
            jsonObject.put("LoginType", "Doctor");
            jsonObject.put("StartDate", appointmentStartTime);
            jsonObject.put("EndDate", appointmentEndTime);
            jsonObject.put("AgeGroup", jsonArrayAgeGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A reply for a date range that has since been replaced is dropped, so the charts show the
        // range picked last whatever order the replies come in.
        final String requestStartTime = appointmentStartTime, requestEndTime = appointmentEndTime;
        // Each call overwrites this field with a new Api built from the listener, method name and
        // body. Earlier requests keep their own listeners, which is why onSuccess compares ranges.
        api = new Api(context, new ApiListener() {
            @Override
            public void onSuccess(String response) {
                // Example: a request for range A is followed by one for range B. If A's reply
                // arrives second, requestStartTime holds A's start while appointmentStartTime
                // holds B's, so it returns. TextUtils.equals also treats two nulls as equal.
                if (!IS_ACTIVITY_EXIST || !TextUtils.equals(requestStartTime, appointmentStartTime) || !TextUtils.equals(requestEndTime, appointmentEndTime)) {
                    return;
                }
                try {
                    Logger.StaticLogger.dispLog("CheckDelay", "Data Fetched");

                    AnalyticsModelNew analyticsModelNew = new AnalyticsModelNew();
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which leads to the no-record message.
                    // Malformed JSON throws and is only logged, leaving the previous charts on
                    // screen.
                    analyticsModelNew = gson.fromJson(response, AnalyticsModelNew.class);

                    if (analyticsModelNew != null) {
                        // The three builders run in sequence inside one try. An exception in one,
                        // such as a null list or a non-numeric gender total, skips the builders
                        // after it but keeps whatever was already drawn.
                        displayBarChartAgeBands(analyticsModelNew);
                        displayPieChartAppointment(analyticsModelNew);
                        displayPieChartPatientDemographic(analyticsModelNew);
                    } else {
                        displayNoRecordFound();
                    }

                } catch (Exception e) {
                    Logger.StaticLogger.dispLog("JSON Error", e.toString());
                }
            }

            @Override
            public void onFail(String error) {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                // Shows the service's error text and hides the charts.
                textViewErrMessage.setText(error);
                textViewErrMessage.setVisibility(View.VISIBLE);
                nestedScrollViewAnalytics.setVisibility(View.GONE);
            }

            @Override
            public void onException() {
                if (!IS_ACTIVITY_EXIST) {
                    return;
                }
                // Reached when the call fails without an error reply; a generic network message
                // replaces the charts.
                textViewErrMessage.setText(getString(R.string.networkConnectionDescriptionString));
                textViewErrMessage.setVisibility(View.VISIBLE);
                nestedScrollViewAnalytics.setVisibility(View.GONE);
            }
        }, "GetAppointmentsAnalytics", jsonObject, null);
    }

    private void displayBarChartAgeBands(AnalyticsModelNew analyticsModelNew) {
        XAxis xAxis = barChartAgeBand.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.DKGRAY);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Five labels for the five age bars at x 1 to 5; BarChartXAxisValueFormatter turns those
        // axis positions into the label text.
        xAxis.setLabelCount(5);
        xAxis.setValueFormatter(new BarChartXAxisValueFormatter());

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // The chart is only drawn when at least one band comes back. With an empty list, the
        // previous bar data is cleared.
        if (analyticsModelNew.getAgeBandRatio().size() >= 1) {
            BarDataSet set1;
            // getDataSet yields five bars even if only one band matched; unmatched bands show as
            // zero.
            set1 = getDataSet(analyticsModelNew);
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new BarChartBarValueFormatter());

            Legend l = barChartAgeBand.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setForm(Legend.LegendForm.SQUARE);
            l.setFormSize(9f);
            l.setTextSize(11f);
            l.setXEntrySpace(4f);

            barChartAgeBand.setData(data);
            barChartAgeBand.animateXY(1000, 1000);
            barChartAgeBand.setDrawBarShadow(false);
            barChartAgeBand.setDrawValueAboveBar(true);
            Description description = barChartAgeBand.getDescription();
            description.setEnabled(true);
            // The fetched description is enabled and then replaced by a fresh one carrying the
            // text, so the one set below is what the chart uses.
            description = new Description();
            description.setText("Age Bands");
            barChartAgeBand.setDescription(description);
            barChartAgeBand.setPinchZoom(false);
            barChartAgeBand.setDrawGridBackground(false);
            barChartAgeBand.invalidate();
        } else {
            barChartAgeBand.setData(null);
            barChartAgeBand.invalidate();
        }
    }

    /**
     * For each ageGroup label in order, takes the Total of the first reply band whose Age matches
     * ignoring case, or 0 if none does, and places it at x 1, 2, 3 and so on. Example: a reply
     * with only 20-40 at 7 gives bars (1,0), (2,7), (3,0), (4,0), (5,0). Any exception, such as a
     * null Age, is printed and null is returned.
     */
    private BarDataSet getDataSet(AnalyticsModelNew analyticsModelNew) {
        BarDataSet barDataSet = null;
        try {
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            float xPosition = 1f;
            for (int i = 0; i < ageGroup.length; i++) {
                int total = 0;
                for (AgeBandRatio ageBandRatio : analyticsModelNew.getAgeBandRatio()) {
                    if (ageBandRatio.getAge().equalsIgnoreCase(ageGroup[i])) {
                        total = ageBandRatio.getTotal();
                        break;
                    }
                }
                barEntries.add(new BarEntry(xPosition, total));
                xPosition++;
            }
            barDataSet = new BarDataSet(barEntries, "Patients");
            barDataSet.setDrawIcons(false);
            barDataSet.setColor(Color.rgb(0, 155, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barDataSet;
    }

    private ArrayList<BarDataSet> getDataSetMulti() {
        ArrayList<BarEntry> values1 = new ArrayList<>();
        values1.add(new BarEntry(110f, 0));
        values1.add(new BarEntry(40f, 1));
        values1.add(new BarEntry(60f, 2));
        values1.add(new BarEntry(30f, 3));
        values1.add(new BarEntry(90f, 4));
        values1.add(new BarEntry(100f, 5));

        ArrayList<BarEntry> values2 = new ArrayList<>();
        values2.add(new BarEntry(150f, 0));
        values2.add(new BarEntry(90f, 1));
        values2.add(new BarEntry(120f, 2));
        values2.add(new BarEntry(60f, 3));
        values2.add(new BarEntry(20f, 4));
        values2.add(new BarEntry(80f, 5));

        BarDataSet barDataSet1, barDataSet2;
        barDataSet1 = new BarDataSet(values1, "Brand 1");
        barDataSet1.setColor(Color.rgb(0, 155, 0));
        barDataSet2 = new BarDataSet(values2, "Brand 2");
        barDataSet2.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);

        return dataSets;
    }

    /**
     * Expects the gender list in the fixed order male, female, unspecified, with each total as a
     * string parsed by Integer.parseInt; a non-numeric total throws out to onSuccess's catch. The
     * legend always lists all three labels, while slices exist only for totals above zero.
     */
    private void displayPieChartPatientDemographic(AnalyticsModelNew analyticsModelNew) {
        Legend l = pieChartPatientDemographic.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        //Set Color Template
        List<LegendEntry> entries = new ArrayList<>();
        LegendEntry legendEntry_Male = new LegendEntry();
        // Counts the coloured legend entries so that each non-zero gender takes the next colour,
        // the same index its slice gets from setColors. Example: totals 0, 5, 3 give Female colour
        // 0 and Unspecified colour 1, matching the two slices, and Male's entry gets no colour set
        // here.
        int colorIndx = 0;
        if (analyticsModelNew.getGenderRatio().size() >= 1 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(0).getTotal()) > 0)) {
            legendEntry_Male.formColor = DEMOGRAPHIC_COLORS[colorIndx];
            colorIndx++;
        }
        legendEntry_Male.label = "Male";
        entries.add(legendEntry_Male);

        LegendEntry legendEntry_Female = new LegendEntry();
        if (analyticsModelNew.getGenderRatio().size() >= 2 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(1).getTotal()) > 0)) {
            legendEntry_Female.formColor = DEMOGRAPHIC_COLORS[colorIndx];
            colorIndx++;
        }
        legendEntry_Female.label = "Female";
        entries.add(legendEntry_Female);

        LegendEntry legendEntry_Unspecified = new LegendEntry();
        if (analyticsModelNew.getGenderRatio().size() >= 3 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(2).getTotal()) > 0)) {
            legendEntry_Unspecified.formColor = DEMOGRAPHIC_COLORS[colorIndx];
            colorIndx++;
        }
        legendEntry_Unspecified.label = "Unspecified";
        entries.add(legendEntry_Unspecified);
        // A custom legend replaces the one the chart would build from the data set, so labels with
        // a zero total still appear.
        l.setCustom(entries);

        ArrayList<PieEntry> yValues = new ArrayList<>();
        // Same conditions as the legend block above; the two must stay in step or the legend
        // colours drift away from the slices.
        if (analyticsModelNew.getGenderRatio().size() >= 1 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(0).getTotal()) > 0)) {
            yValues.add(new PieEntry(Integer.parseInt(analyticsModelNew.getGenderRatio().get(0).getTotal()), "Male"));//Male
        }
        if (analyticsModelNew.getGenderRatio().size() >= 2 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(1).getTotal()) > 0)) {
            yValues.add(new PieEntry(Integer.parseInt(analyticsModelNew.getGenderRatio().get(1).getTotal()), "Female"));//Female
        }
        if (analyticsModelNew.getGenderRatio().size() >= 3 && (Integer.parseInt(analyticsModelNew.getGenderRatio().get(2).getTotal()) > 0)) {
            yValues.add(new PieEntry(Integer.parseInt(analyticsModelNew.getGenderRatio().get(2).getTotal()), "Unspecified"));//Unspecified
        }

        PieDataSet dataSet = new PieDataSet(yValues, "Patient Demographic");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(true);
        //set Patient Demographic colors
        dataSet.setColors(DEMOGRAPHIC_COLORS);

        PieData data = new PieData(dataSet);
        // Percent mode is off below, so the formatter receives raw counts; the hole and
        // transparent circle radii are percentages of the chart radius.
        data.setValueFormatter(new CustomPercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.WHITE);
        pieChartPatientDemographic.setData(data);
        pieChartPatientDemographic.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        // undo all highlights
        pieChartPatientDemographic.highlightValues(null);
        pieChartPatientDemographic.setUsePercentValues(false);
        pieChartPatientDemographic.getDescription().setEnabled(false);

        pieChartPatientDemographic.setDrawHoleEnabled(true);
        pieChartPatientDemographic.setHoleRadius(20f);
        pieChartPatientDemographic.setTransparentCircleRadius(23f);
        pieChartPatientDemographic.setTransparentCircleColor(Color.TRANSPARENT);
        pieChartPatientDemographic.setTransparentCircleAlpha(110);
        pieChartPatientDemographic.setRotationEnabled(false);
        pieChartPatientDemographic.setDrawEntryLabels(true);

        pieChartPatientDemographic.invalidate();
    }

    /**
     * Draws one slice per day with a positive count, labelled by the server date reformatted from
     * yyyy-MM-dd'T'HH:mm:ss to dd-MM-yyyy; days with a zero count get no slice. The legend is
     * switched off at the end, so the slice labels carry the dates.
     */
    private void displayPieChartAppointment(AnalyticsModelNew analyticsModelNew) {
        Legend l = pieChartAppointment.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        //Set Color Template
        List<LegendEntry> entries = new ArrayList<>();
        LegendEntry legendEntry = new LegendEntry();
        int colorIndx = 0;
        for (int i = 0; i < analyticsModelNew.getAppointmentDayWise().size(); i++) {
            legendEntry = new LegendEntry();
            if (analyticsModelNew.getAppointmentDayWise().get(i).getCount() > 0) {
                // colors repeat once there are more days than colors
                legendEntry.formColor = DEMOGRAPHIC_COLORS[colorIndx % DEMOGRAPHIC_COLORS.length];
                colorIndx++;
            }
            legendEntry.label = analyticsModelNew.getAppointmentDayWise().get(i).getDate();
            entries.add(legendEntry);
        }

        ArrayList<PieEntry> yValues = new ArrayList<>();
        String serverDate = "", formattedDateTime = "";
        for (int i = 0; i < analyticsModelNew.getAppointmentDayWise().size(); i++) {
            if (analyticsModelNew.getAppointmentDayWise().get(i).getCount() > 0) {
                serverDate = analyticsModelNew.getAppointmentDayWise().get(i).getDate();
                // Example: a server value of the form yyyy-MM-ddT09:30:00 becomes a dd-MM-yyyy
                // label with the time dropped.
                formattedDateTime = myDateUtil.formatDateTime(serverDate, "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy", null);
                yValues.add(new PieEntry(analyticsModelNew.getAppointmentDayWise().get(i).getCount(), formattedDateTime));
            }
        }

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(true);
        // Slices take the nine colours in order; with more than nine non-zero days the data set
        // reuses them from the start.
        dataSet.setColors(DEMOGRAPHIC_COLORS);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new CustomPercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.WHITE);
        pieChartAppointment.setData(data);
        pieChartAppointment.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        // undo all highlights
        pieChartAppointment.highlightValues(null);
        pieChartAppointment.setUsePercentValues(false);
        pieChartAppointment.getDescription().setEnabled(false);

        pieChartAppointment.setDrawHoleEnabled(true);
        pieChartAppointment.setHoleRadius(20f);
        pieChartAppointment.setTransparentCircleRadius(23f);
        pieChartAppointment.setTransparentCircleColor(Color.TRANSPARENT);
        pieChartAppointment.setTransparentCircleAlpha(110);
        pieChartAppointment.setRotationEnabled(false);
        pieChartAppointment.setDrawEntryLabels(true);
        pieChartAppointment.getLegend().setEnabled(false);

        pieChartAppointment.invalidate();
    }

    /*Option item selected*/
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Hides the soft keyboard before finishing; the back path in onBackPressed
                // finishes without this step.
                KeyboardUtils.hide_keyboard(this);
                finish();
                return true;

            // The date item comes from menu_date_filter, inflated in onCreateOptionsMenu.
            case R.id.menu_date:
                openCalenderActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*Back Button Press*/
    public void onBackPressed() {
        // Ends the activity directly without calling super; a reply still in flight then meets a
        // paused screen and is dropped.
        finish();
    }

    private void openCalenderActivity() {
        // DateRangeActivity receives the filter strings and a validation byte, and returns the
        // chosen range as six int extras read in displayCalenderOutput.
        Intent i_calendar = new Intent(this, DateRangeActivity.class);
        i_calendar.putExtra("startDate", filterStartDate);
        i_calendar.putExtra("endDate", filterEndDate);
        i_calendar.putExtra("validation", (byte) 3);
        startActivityForResult(i_calendar, REQUEST_CODE_CALENDER);
    }

    /**
     * Reads the picked start and end as year, month and day extras, using the given defaults when
     * an extra is absent, and turns each into an MM-dd-yyyy string for the request. Example: year
     * Y, month 3, day 7 builds Y-3-7, which the yyyy-MM-dd pattern still parses, giving 03-07-Y.
     * Both window fields are set before executeAnalyticsService, so the new request and the
     * staleness check use the new range.
     */
    private void displayCalenderOutput(Intent data) {
        int startYear = data.getIntExtra("startYear", 2017);
        int startMonth = data.getIntExtra("startMonth", 1);
        int startDay = data.getIntExtra("startDay", 1);
        int endYear = data.getIntExtra("endYear", 2017);
        int endMonth = data.getIntExtra("endMonth", 1);
        int endDay = data.getIntExtra("endDay", 1);

        getDispDate(startYear, startMonth, startDay, "dd-MM-yyyy");
        getDispDate(endYear, endMonth, endDay, "dd-MM-yyyy");

        String dateText = "", formattedDateTime = "";
        //formatting start date
        dateText = startYear + "-" + startMonth + "-" + startDay;
        appointmentStartTime = myDateUtil.formatDateTime(dateText, "yyyy-MM-dd", "MM-dd-yyyy", null);
        //formatting end date
        dateText = endYear + "-" + endMonth + "-" + endDay;
        appointmentEndTime = myDateUtil.formatDateTime(dateText, "yyyy-MM-dd", "MM-dd-yyyy", null);

        executeAnalyticsService();
    }

    /**
     * Joins the parts as yr-mon-day, parses them with yyyy-MM-dd and renders them in the given
     * format through a fresh MyDateUtil. Example: parts Y, 3, 7 with dd-MM-yyyy give 07-03-Y.
     */
    public String getDispDate(int yr, int mon, int day, String format) {
        String input = yr + "-" + mon + "-" + day;
        return new MyDateUtil().formatDateTime(input, "yyyy-MM-dd", format);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the date picker request changes the range; a cancelled picker
        // leaves the current window and charts as they are.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALENDER) {
            Handler myHandler = new Handler();
            // The update is posted to this thread's looper, so it runs after the result delivery
            // has returned rather than inside it.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayCalenderOutput(data);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_date_filter, menu);
        return true;
    }
}
