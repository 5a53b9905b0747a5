/*
 * Holds the login response: eight strings and a nested StaffProfileModel, filled by Gson from the
 * JSON keys in the annotations and carried between Android components in a Parcel. The Parcel
 * constructor reads the strings and then the profile in the same order writeToParcel writes them,
 * so both must change together.
 */
package com.dalmeza.appointment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginDataModel implements Parcelable{

    /**
     * Gson matches these keys exactly, including case: this one starts lower-case and
     * Organizationid has a lower-case i, so JSON sending "OrganizationId" would leave that field
     * null.
     */
    @SerializedName("demRecordIdRef")
    @Expose
    private String demRecordIdRef;
    @SerializedName("Roles")
    @Expose
    private String roles;
    @SerializedName("tr")
    @Expose
    private String tr;
    @SerializedName("AcceptTnC")
    @Expose
    private String acceptTnC;
    @SerializedName("Organizationid")
    @Expose
    private String organizationid;
    @SerializedName("SiteTheme")
    @Expose
    private String siteTheme;
    @SerializedName("Speciality")
    @Expose
    private String speciality;
    @SerializedName("AuthToken")
    @Expose
    private String authToken;

    /**
     * The DoctorProfile JSON object is turned into a StaffProfileModel by Gson in the same pass,
     * and the field stays null when that key is absent.
     */
    @SerializedName("DoctorProfile")
    @Expose
    private StaffProfileModel staffProfileModel;

    public String getDemRecordIdRef() {
        return demRecordIdRef;
    }

    public void setDemRecordIdRef(String demRecordIdRef) {
        this.demRecordIdRef = demRecordIdRef;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getTr() {
        return tr;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public String getAcceptTnC() {
        return acceptTnC;
    }

    public void setAcceptTnC(String acceptTnC) {
        this.acceptTnC = acceptTnC;
    }

    public String getOrganizationid() {
        return organizationid;
    }

    public void setOrganizationid(String organizationid) {
        this.organizationid = organizationid;
    }

    public String getSiteTheme() {
        return siteTheme;
    }

    public void setSiteTheme(String siteTheme) {
        this.siteTheme = siteTheme;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public StaffProfileModel getStaffProfileModel() {
        return staffProfileModel;
    }

    public void setStaffProfileModel(StaffProfileModel staffProfileModel) {
        this.staffProfileModel = staffProfileModel;
    }


    protected LoginDataModel(Parcel in) {
        demRecordIdRef = (String) in.readValue(String.class.getClassLoader());
        roles = (String) in.readValue(String.class.getClassLoader());
        tr = (String) in.readValue(String.class.getClassLoader());
        acceptTnC = (String) in.readValue(String.class.getClassLoader());
        organizationid = (String) in.readValue(String.class.getClassLoader());
        siteTheme = (String) in.readValue(String.class.getClassLoader());
        speciality = (String) in.readValue(String.class.getClassLoader());
        authToken = (String) in.readValue(String.class.getClassLoader());
        // Passes StaffProfileModel's class loader because readValue needs a loader that can find
        // the profile's class when it was written as a Parcelable or Serializable; a null profile
        // comes back null.
        staffProfileModel = (StaffProfileModel) in.readValue(StaffProfileModel.class.getClassLoader());
    }

    /**
     * No-arg constructor kept for Gson and plain construction, since declaring the Parcel
     * constructor removes the implicit one.
     */
    public LoginDataModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(demRecordIdRef);
        dest.writeValue(roles);
        dest.writeValue(tr);
        dest.writeValue(acceptTnC);
        dest.writeValue(organizationid);
        dest.writeValue(siteTheme);
        dest.writeValue(speciality);
        dest.writeValue(authToken);
        // writeValue only handles types Parcel knows, such as String, Parcelable and Serializable;
        // for any other type it throws a RuntimeException, so the profile's type decides whether
        // this call succeeds.
        dest.writeValue(staffProfileModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found by reflection under this exact name when unparcelling; newArray returns a typed array
     * of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LoginDataModel> CREATOR = new Parcelable.Creator<LoginDataModel>() {
        @Override
        public LoginDataModel createFromParcel(Parcel in) {
            return new LoginDataModel(in);
        }

        @Override
        public LoginDataModel[] newArray(int size) {
            return new LoginDataModel[size];
        }
    };
}
