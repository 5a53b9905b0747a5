/*
 * Holds one gender row of AnalyticsModelNew, with both the gender label and its total kept as
 * strings. The two values are parceled gender first, then total, and read back in that order.
 */
package com.dalmeza.appointment.model.analyticsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenderRatio implements Parcelable {
    /**
     * These keys are lowercase, unlike the other analytics keys. Gson matches names
     * case-sensitively, so a JSON key of Gender would leave the field null.
     */
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Total is a String here, so callers must parse it before any arithmetic.
     */
    @SerializedName("total")
    @Expose
    private String total;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public final static Parcelable.Creator<GenderRatio> CREATOR = new Creator<GenderRatio>() {

        @SuppressWarnings({
                "unchecked"
        })
        public GenderRatio createFromParcel(Parcel in) {
            GenderRatio instance = new GenderRatio();
            instance.gender = ((String) in.readValue((String.class.getClassLoader())));
            instance.total = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public GenderRatio[] newArray(int size) {
            return (new GenderRatio[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gender);
        dest.writeValue(total);
    }
}
