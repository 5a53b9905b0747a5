/*
 * Enums for the search kind and appointment status, with each status carrying a numeric id.
 */
package com.dalmeza.appointment.common;

public class PublicEnum {
    public enum SearchType {
        Patient;
    }

    public enum AppointmentStatusType {
        Arrived(0),
        DidNotAttend(1),
        Late(2),
        Confirmed(3),
        FreeSlots(4),
        BeingSeen(5),
        Seen(6);

        private final int id;
        AppointmentStatusType (int id) {
            this.id = id;
        }
        /**
         * Returns the explicit id, which stays fixed even if the constants are reordered.
         */
        public int getValue() { return id; }
    }
}
