/*
 * Holds one patient's strings. Gson fills it from JSON by the SerializedName keys. The Parcel
 * constructor and writeToParcel carry it between screens, and CREATOR is what Android uses to
 * rebuild it from an Intent extra. A field whose key is missing stays null and passes through the
 * Parcel as null.
 */
package com.dalmeza.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One patient of a SearchPatient result, mapped by Gson and passed between screens as a
 * Parcelable (extra patientDetails). DOB is dd-MM-yyyy; Age is "<n> <unit>", e.g. "5 Years".
 */
public class SearchPatientModel implements Parcelable {

    @SerializedName("PatientID")
    @Expose
    private String patientID;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("MiddleName")
    @Expose
    private String middleName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("ClinicId")
    @Expose
    private String clinicId;
    /**
     * Kept as text; nothing here parses or checks the date form.
     */
    @SerializedName("DOB")
    @Expose
    private String dOB;
    /**
     * Held as sent; the number and unit are not split apart here.
     */
    @SerializedName("Age")
    @Expose
    private String age;
    @SerializedName("Gender")
    @Expose
    private String gender;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getDOB() {
        return dOB;
    }

    public void setDOB(String dOB) {
        this.dOB = dOB;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }


    /**
     * The read order must match writeToParcel field for field.
     */
    protected SearchPatientModel(Parcel in) {
        // readValue follows the type tag that writeValue stored, so a null field comes back as
        // null; String's class loader is enough for plain strings.
        patientID = (String) in.readValue(String.class.getClassLoader());
        firstName = (String) in.readValue(String.class.getClassLoader());
        middleName = (String) in.readValue(String.class.getClassLoader());
        lastName = (String) in.readValue(String.class.getClassLoader());
        clinicId = (String) in.readValue(String.class.getClassLoader());
        dOB = (String) in.readValue(String.class.getClassLoader());
        age = (String) in.readValue(String.class.getClassLoader());
        gender = (String) in.readValue(String.class.getClassLoader());
        // Nine values are read back in write order; adding or moving a field on only one side
        // would shift every later value into the wrong field.
        mobileNumber = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson creates instances through this constructor; all fields start null.
     */
    public SearchPatientModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike writeString, writeValue stores a type tag with each value, which is what lets the
        // constructor above use readValue.
        dest.writeValue(patientID);
        dest.writeValue(firstName);
        dest.writeValue(middleName);
        dest.writeValue(lastName);
        dest.writeValue(clinicId);
        dest.writeValue(dOB);
        dest.writeValue(age);
        dest.writeValue(gender);
        dest.writeValue(mobileNumber);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SearchPatientModel> CREATOR = new Parcelable.Creator<SearchPatientModel>() {
        @Override
        public SearchPatientModel createFromParcel(Parcel in) {
            return new SearchPatientModel(in);
        }

        @Override
        public SearchPatientModel[] newArray(int size) {
            return new SearchPatientModel[size];
        }
    };
}
