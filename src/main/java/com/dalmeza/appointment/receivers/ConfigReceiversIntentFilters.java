/*
 * String keys for appointment events, split into a diary set of eight and a today set of six, with
 * all fourteen values distinct. The today set has no counterparts for slot added or slot deleted.
 * A constant's name and its value do not always match, as the two status-updated keys show, so
 * code should compare against the constants rather than retyped literals.
 */
package com.dalmeza.appointment.receivers;

public class ConfigReceiversIntentFilters {

    public static final String DIARY_APPOINTMENT_ADDED              = "diaryAppointmentAdded";
    /**
     * The value ends in "ListRecall", not "StatusUpdated"; anything matching on the literal must
     * use this exact string.
     */
    public static final String DIARY_APPOINTMENT_STATUS_UPDATED     = "diaryAppointmentListRecall";
    public static final String DIARY_SLOT_ADDED                     = "diaryAppointmentSlotAdded";
    public static final String DIARY_SLOT_DELETED                   = "diaryAppointmentSlotDeleted";
    public static final String DIARY_RESCHEDULED                    = "diaryAppointmentRescheduled";
    public static final String DIARY_TO_CANCELLED                   = "diaryAppointmentCancelled";
    public static final String DIARY_TO_RESCHEDULE                  = "diaryAppointmentForReschedule";
    public static final String DIARY_TO_FILL_VITALS                 = "diaryAppointmentFillVitals";

    public static final String TODAY_APPOINTMENT_ADDED              = "todayAppointmentAdded";
    public static final String TODAY_APPOINTMENT_STATUS_UPDATED     = "todayAppointmentListRecall";
    public static final String TODAY_APPOINTMENT_RESCHEDULED        = "todayAppointmentRescheduled";
    public static final String TODAY_APPOINTMENT_TO_CANCELLED       = "todayAppointmentCancelled";
    public static final String TODAY_APPOINTMENT_TO_RESCHEDULE      = "todayAppointmentForReschedule";
    public static final String TODAY_APPOINTMENT_TO_FILL_VITALS     = "todayAppointmentFillVitals";
}
