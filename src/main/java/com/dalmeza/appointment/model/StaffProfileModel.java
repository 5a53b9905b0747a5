/*
 * Holds the signed-in doctor's profile as eighteen strings plus a nested ClinicModel. Gson fills
 * it by the SerializedName keys, and other screens only read it through getters. There are no
 * setters, and within this class only the Parcel constructor assigns the fields. writeToParcel
 * writes the strings in declaration order and the clinic last, and the Parcel constructor reads
 * them back in that same order.
 */
package com.dalmeza.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The doctor's profile, mapped by Gson from the DoctorProfile key of the login data and from the
 * data of UpdateDoctorProfile. All values are Strings (SlotsDuration holds whole minutes) and stay
 * null when their key is absent; the clinic is nested under the Clinic key.
 */
public class StaffProfileModel implements Parcelable {

    @SerializedName("DoctorRecordId")
    @Expose
    private String doctorRecordId;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("MiddleName")
    @Expose
    private String middleName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("EmailID")
    @Expose
    private String emailID;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("LandlineNumber")
    @Expose
    private String landlineNumber;
    /**
     * MainActivity compares this with "male" ignoring letter case; any other value, null included,
     * is shown with the female placeholder.
     */
    @SerializedName("Gender")
    @Expose
    private String gender;
    /**
     * Being a String, a value such as "15" still has to be parsed before it can be used in time
     * arithmetic.
     */
    @SerializedName("SlotsDuration")
    @Expose
    private String slotsDuration;
    @SerializedName("SpecialtyEHR")
    @Expose
    private String specialtyEHR;
    @SerializedName("Specialization")
    @Expose
    private String specialization;
    @SerializedName("RegistrationNumber")
    @Expose
    private String registrationNumber;
    @SerializedName("DoctorDegree")
    @Expose
    private String doctorDegree;
    /**
     * Fees, discount and experience are kept as text exactly as sent; no number parsing happens
     * here.
     */
    @SerializedName("ConsultationFees")
    @Expose
    private String consultationFees;
    @SerializedName("Discount")
    @Expose
    private String discount;
    @SerializedName("Experience")
    @Expose
    private String experience;
    /**
     * MainActivity loads this with Picasso only when it is longer than one character.
     */
    @SerializedName("ProfilePicture")
    @Expose
    private String profilePicture;
    /**
     * Nested object under the Clinic key; other screens reach the location list and clinic record
     * id through here via the login data.
     */
    @SerializedName("Clinic")
    @Expose
    private ClinicModel clinic;

    public String getDoctorRecordId() {
        return doctorRecordId;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getLandlineNumber() {
        return landlineNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getSlotsDuration() {
        return slotsDuration;
    }

    public String getSpecialtyEHR() {
        return specialtyEHR;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getDoctorDegree() {
        return doctorDegree;
    }

    public String getConsultationFees() {
        return consultationFees;
    }

    public String getDiscount() {
        return discount;
    }

    public String getExperience() {
        return experience;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public ClinicModel getClinic() {
        return clinic;
    }


    /**
     * The read order must match writeToParcel field for field, with the clinic last.
     */
    protected StaffProfileModel(Parcel in) {
        // Each String is read with readValue, which follows the type tag written by writeValue, so
        // a null field stays null after the round trip.
        doctorRecordId = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        firstName = (String) in.readValue(String.class.getClassLoader());
        middleName = (String) in.readValue(String.class.getClassLoader());
        lastName = (String) in.readValue(String.class.getClassLoader());
        emailID = (String) in.readValue(String.class.getClassLoader());
        mobileNumber = (String) in.readValue(String.class.getClassLoader());
        landlineNumber = (String) in.readValue(String.class.getClassLoader());
        gender = (String) in.readValue(String.class.getClassLoader());
        slotsDuration = (String) in.readValue(String.class.getClassLoader());
        specialtyEHR = (String) in.readValue(String.class.getClassLoader());
        specialization = (String) in.readValue(String.class.getClassLoader());
        registrationNumber = (String) in.readValue(String.class.getClassLoader());
        doctorDegree = (String) in.readValue(String.class.getClassLoader());
        consultationFees = (String) in.readValue(String.class.getClassLoader());
        discount = (String) in.readValue(String.class.getClassLoader());
        experience = (String) in.readValue(String.class.getClassLoader());
        profilePicture = (String) in.readValue(String.class.getClassLoader());
        // Rebuilt with ClinicModel's class loader. On the write side, writeValue has to have
        // stored the clinic as a type Parcel can handle, such as a Parcelable; otherwise the write
        // throws.
        clinic = (ClinicModel) in.readValue(ClinicModel.class.getClassLoader());
    }

    /**
     * Gson builds instances through this constructor; every field starts null.
     */
    public StaffProfileModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(doctorRecordId);
        dest.writeValue(title);
        dest.writeValue(firstName);
        dest.writeValue(middleName);
        dest.writeValue(lastName);
        dest.writeValue(emailID);
        dest.writeValue(mobileNumber);
        dest.writeValue(landlineNumber);
        dest.writeValue(gender);
        dest.writeValue(slotsDuration);
        dest.writeValue(specialtyEHR);
        dest.writeValue(specialization);
        dest.writeValue(registrationNumber);
        dest.writeValue(doctorDegree);
        dest.writeValue(consultationFees);
        dest.writeValue(discount);
        dest.writeValue(experience);
        dest.writeValue(profilePicture);
        // Written last to match the read order; a null clinic is written as a null tag and read
        // back as null.
        dest.writeValue(clinic);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are set.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StaffProfileModel> CREATOR = new Parcelable.Creator<StaffProfileModel>() {
        @Override
        public StaffProfileModel createFromParcel(Parcel in) {
            return new StaffProfileModel(in);
        }

        @Override
        public StaffProfileModel[] newArray(int size) {
            return new StaffProfileModel[size];
        }
    };
}
