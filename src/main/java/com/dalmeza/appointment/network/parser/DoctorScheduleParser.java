/*
 * Turns a server response listing appointments into a list of FreeSlotModel groups, each holding
 * the FreeTimesModel entries that share one key. The constructor works out which shape the text
 * has and keeps either a JSONArray or a JSONObject. The caller then runs parseNew for the array
 * shape or parse for the object shape, and reads the groups with getResponseResult. Both parsers
 * walk the entries in order and start a new group whenever the key changes, so only neighbouring
 * entries with equal keys share a group. parseNew groups by the first ten characters of
 * AppointmentStart, and parse groups by the whole AppointmentStart string.
 */
package com.dalmeza.appointment.network.parser;

import com.dalmeza.appointment.model.FreeSlotModel;
import com.dalmeza.appointment.model.FreeTimesModel;
import com.dalmeza.appointment.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorScheduleParser {

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Result list. Groups are appended in input order and reversed only when getResponseResult is
     * called.
     */
    private ArrayList<FreeSlotModel> freeSlotModelArrayList;
    /**
     * Group currently being filled. It is null until the first entry starts one, which is how the
     * flush code knows whether there is anything to add.
     */
    private FreeSlotModel freeSlotModel;
    /**
     * Entries of the current group. It is replaced by a new list after each flush so that a
     * finished group keeps its own list.
     */
    private ArrayList<FreeTimesModel> freeTimesModelArrayList;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    /**
     * A JSON array is kept for parseNew and a JSON object for parse(); the other one stays null
     * and its method throws JSONException.
     */
    public DoctorScheduleParser(String jsonStr) {
        freeSlotModelArrayList = new ArrayList<>();
        freeSlotModel = null;
        freeTimesModelArrayList = new ArrayList<>();

        try {
            // If neither attempt succeeds, both fields stay null, both errors are logged, and each
            // parse method throws.
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            Logger.StaticLogger.dispLog(LOG_TAG, e.toString());
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e1) {
                Logger.StaticLogger.dispLog(LOG_TAG, e1.toString());
            }
        }
    }

    public void parseNew() throws JSONException {
        // State is reset here, so parseNew replaces any result of an earlier parse call.
        freeSlotModelArrayList = new ArrayList<>();
        freeSlotModel = null;
        freeTimesModelArrayList = new ArrayList<>();
        if (jsonArray == null) throw new JSONException("Response is not a JSON array");
        int jsonArrayLength = jsonArray.length();

        String tempDateStr = "";
        for (int i = 0; i < jsonArrayLength; i++) {
            // Each element is expected to be an object carrying all sixteen keys read below. A
            // missing key makes getString throw JSONException, which ends the parse with whatever
            // groups were already added left in the fields.
            JSONObject appointmentJson = jsonArray.optJSONObject(i);

            // The key is the first ten characters of AppointmentStart, so AppointmentStart must be
            // at least ten characters long or substring throws. Trace: entries A1 and A2 share a
            // key and A3 has another. A1 opens group G1 and A2 joins it. A3 flushes G1, with its
            // times reversed to A2, A1, and opens G2. The final block then flushes G2.
            if (!tempDateStr.equals(appointmentJson.getString("AppointmentStart").substring(0, 10))) {
                if (freeSlotModel != null) {
                    // Each finished group's times are reversed before being stored, so a group
                    // lists its entries in the opposite order from the input.
                    Collections.reverse(freeTimesModelArrayList);
                    freeSlotModel.setFreeTimesModels(freeTimesModelArrayList);
                    freeSlotModelArrayList.add(freeSlotModel);
                    freeTimesModelArrayList = new ArrayList<>();
                }

                freeSlotModel = new FreeSlotModel();
                // The group date is the full AppointmentStart of its first entry, while only its
                // first ten characters are compared.
                freeSlotModel.setAppointDate(appointmentJson.getString("AppointmentStart"));

                FreeTimesModel freeTimesModel = new FreeTimesModel();
                freeTimesModel.setAppointmentId(appointmentJson.getString("AppointmentId"));
                freeTimesModel.setAppointmentIdDEM(appointmentJson.getString("AppointmentIdDEM"));
                freeTimesModel.setStartTime(appointmentJson.getString("AppointmentStart"));
                freeTimesModel.setEndTime(appointmentJson.getString("AppointmentEnd"));
                freeTimesModel.setDoctorRecordId(appointmentJson.getString("DoctorRecordId"));
                freeTimesModel.setAppointmentPatientName(appointmentJson.getString("AppointmentPatientName"));
                freeTimesModel.setAppointmentStatus(appointmentJson.getString("AppointmentStatus"));
                freeTimesModel.setAppointmentPatientId(appointmentJson.getString("AppointmentPatientId"));
                freeTimesModel.setAppointmentPurpose(appointmentJson.getString("AppointmentPurpose"));
                freeTimesModel.setVisitType(appointmentJson.getString("VisitType"));
                freeTimesModel.setAppointmentLocation(appointmentJson.getString("Location"));
                freeTimesModel.setDoctorName(appointmentJson.getString("DoctorName"));
                freeTimesModel.setSystemDateTime(appointmentJson.getString("SystemDateTime"));
                freeTimesModel.setOrganizationId(appointmentJson.getString("OrganizationId"));
                freeTimesModel.setPatientMobileNumber(appointmentJson.getString("PatientMobileNumber"));
                freeTimesModel.setNameAddress(appointmentJson.getString("NameAddress"));

                freeTimesModelArrayList.add(freeTimesModel);
                // The key always has ten characters, so the empty starting value never matches and
                // the first entry always opens a group.
                tempDateStr = freeSlotModel.getAppointDate().substring(0, 10);

            } else {
                // Same fields as above; only the grouping bookkeeping differs between the two
                // branches.
                FreeTimesModel freeTimesModel = new FreeTimesModel();
                freeTimesModel.setAppointmentId(appointmentJson.getString("AppointmentId"));
                freeTimesModel.setAppointmentIdDEM(appointmentJson.getString("AppointmentIdDEM"));
                freeTimesModel.setStartTime(appointmentJson.getString("AppointmentStart"));
                freeTimesModel.setEndTime(appointmentJson.getString("AppointmentEnd"));
                freeTimesModel.setDoctorRecordId(appointmentJson.getString("DoctorRecordId"));
                freeTimesModel.setAppointmentPatientName(appointmentJson.getString("AppointmentPatientName"));
                freeTimesModel.setAppointmentStatus(appointmentJson.getString("AppointmentStatus"));
                freeTimesModel.setAppointmentPatientId(appointmentJson.getString("AppointmentPatientId"));
                freeTimesModel.setAppointmentPurpose(appointmentJson.getString("AppointmentPurpose"));
                freeTimesModel.setVisitType(appointmentJson.getString("VisitType"));
                freeTimesModel.setAppointmentLocation(appointmentJson.getString("Location"));
                freeTimesModel.setDoctorName(appointmentJson.getString("DoctorName"));
                freeTimesModel.setSystemDateTime(appointmentJson.getString("SystemDateTime"));
                freeTimesModel.setOrganizationId(appointmentJson.getString("OrganizationId"));
                freeTimesModel.setPatientMobileNumber(appointmentJson.getString("PatientMobileNumber"));
                freeTimesModel.setNameAddress(appointmentJson.getString("NameAddress"));

                freeTimesModelArrayList.add(freeTimesModel);
            }
        }

        /*set the rest of data after all done*/
        if (freeSlotModel != null) {
            // The last group has no later key change to flush it, so it is added here. For an
            // empty array, freeSlotModel stays null and the result is empty.
            Collections.reverse(freeTimesModelArrayList);
            freeSlotModel.setFreeTimesModels(freeTimesModelArrayList);
            freeSlotModelArrayList.add(freeSlotModel);
        }
    }

    public void parse() throws JSONException {
        if (jsonObject == null) throw new JSONException("Response is not a JSON object");

        // A missing "success" counts as 0 and takes the failure branch.
        int success = jsonObject.opt("success") != null ? jsonObject.getInt("success") : 0;
        if (success == 1) {

            // The result is reset only on success. The failure branch appends to whatever list is
            // already held.
            freeSlotModelArrayList = new ArrayList<>();
            freeSlotModel = null;
            freeTimesModelArrayList = new ArrayList<>();

            // Without an AppointList key the result stays an empty list, even though success is 1.
            if (jsonObject.opt("AppointList") != null) {

                String tempDateStr = "";

                // This local array shadows the jsonArray field, which is always null once the
                // jsonObject check above has passed.
                JSONArray jsonArray = jsonObject.optJSONArray("AppointList");
                int jsonArrayLength = jsonArray.length();

                for (int i = 0; i < jsonArrayLength; i++) {
                    JSONObject jsonObjectDate = jsonArray.optJSONObject(i);

                    // Unlike parseNew, the whole AppointmentStart string is the key, so two
                    // entries group together only when their start values are identical text.
                    if (!tempDateStr.equals(jsonObjectDate.getString("AppointmentStart"))) {

                        if (freeSlotModel != null) {
                            freeSlotModel.setFreeTimesModels(freeTimesModelArrayList);
                            freeSlotModelArrayList.add(freeSlotModel);
                            freeTimesModelArrayList = new ArrayList<>();
                        }

                        freeSlotModel = new FreeSlotModel();
                        // Every group copies the top-level success and message, and "message" must
                        // be present or getString throws.
                        freeSlotModel.setSuccess(success);
                        freeSlotModel.setMessage(jsonObject.getString("message"));
                        freeSlotModel.setAppointDate(jsonObjectDate.getString("AppointmentStart"));

                        FreeTimesModel freeTimesModel = new FreeTimesModel();
                        freeTimesModel.setAppointmentId(jsonObjectDate.getString("AppointmentId"));
                        freeTimesModel.setAppointmentIdDEM(jsonObjectDate.getString("AppointmentIdDEM"));
                        freeTimesModel.setStartTime(jsonObjectDate.getString("AppointmentStart"));
                        freeTimesModel.setEndTime(jsonObjectDate.getString("AppointmentEnd"));
                        freeTimesModel.setDoctorRecordId(jsonObjectDate.getString("DoctorRecordId"));
                        freeTimesModel.setAppointmentPatientName(jsonObjectDate.getString("AppointmentPatientName"));
                        freeTimesModel.setAppointmentStatus(jsonObjectDate.getString("AppointmentStatus"));
                        freeTimesModel.setAppointmentPatientId(jsonObjectDate.getString("AppointmentPatientId"));
                        freeTimesModel.setAppointmentPurpose(jsonObjectDate.getString("AppointmentPurpose"));
                        freeTimesModel.setVisitType(jsonObjectDate.getString("VisitType"));
                        freeTimesModel.setAppointmentLocation(jsonObjectDate.getString("Location"));
                        freeTimesModel.setDoctorName(jsonObjectDate.getString("DoctorName"));
                        freeTimesModel.setSystemDateTime(jsonObjectDate.getString("SystemDateTime"));
                        freeTimesModel.setOrganizationId(jsonObjectDate.getString("OrganizationId"));
                        freeTimesModel.setPatientMobileNumber(jsonObjectDate.getString("PatientMobileNumber"));
                        freeTimesModel.setNameAddress(jsonObjectDate.getString("NameAddress"));

                        freeTimesModelArrayList.add(freeTimesModel);
                        tempDateStr = freeSlotModel.getAppointDate();

                    } else {
                        FreeTimesModel freeTimesModel = new FreeTimesModel();
                        freeTimesModel.setAppointmentId(jsonObjectDate.getString("AppointmentId"));
                        freeTimesModel.setAppointmentIdDEM(jsonObjectDate.getString("AppointmentIdDEM"));
                        freeTimesModel.setStartTime(jsonObjectDate.getString("AppointmentStart"));
                        freeTimesModel.setEndTime(jsonObjectDate.getString("AppointmentEnd"));
                        freeTimesModel.setDoctorRecordId(jsonObjectDate.getString("DoctorRecordId"));
                        freeTimesModel.setAppointmentPatientName(jsonObjectDate.getString("AppointmentPatientName"));
                        freeTimesModel.setAppointmentStatus(jsonObjectDate.getString("AppointmentStatus"));
                        freeTimesModel.setAppointmentPatientId(jsonObjectDate.getString("AppointmentPatientId"));
                        freeTimesModel.setAppointmentPurpose(jsonObjectDate.getString("AppointmentPurpose"));
                        freeTimesModel.setVisitType(jsonObjectDate.getString("VisitType"));
                        freeTimesModel.setAppointmentLocation(jsonObjectDate.getString("Location"));
                        freeTimesModel.setDoctorName(jsonObjectDate.getString("DoctorName"));
                        freeTimesModel.setSystemDateTime(jsonObjectDate.getString("SystemDateTime"));
                        freeTimesModel.setOrganizationId(jsonObjectDate.getString("OrganizationId"));
                        freeTimesModel.setPatientMobileNumber(jsonObjectDate.getString("PatientMobileNumber"));
                        freeTimesModel.setNameAddress(jsonObjectDate.getString("NameAddress"));

                        freeTimesModelArrayList.add(freeTimesModel);
                    }
                }

                /*set the rest of data after all done*/
                if (freeSlotModel != null) {
                    // Groups built here keep their entries in input order; only parseNew reverses
                    // the times.
                    freeSlotModel.setFreeTimesModels(freeTimesModelArrayList);
                    freeSlotModelArrayList.add(freeSlotModel);
                }
            }
        } else {
            // On failure, a single group with no date or times carries success and message, and
            // "message" must exist. This local shadows the field.
            FreeSlotModel freeSlotModel = new FreeSlotModel();
            freeSlotModel.setSuccess(success);
            freeSlotModel.setMessage(jsonObject.getString("message"));
            freeSlotModelArrayList.add(freeSlotModel);
        }
    }

    public ArrayList<FreeSlotModel> getResponseResult() {
        // The list is reversed in place on every call: groups G1, G2 come back as G2, G1, and a
        // second call gives G1, G2 again.
        Collections.reverse(freeSlotModelArrayList);
        return freeSlotModelArrayList;
    }
}
