/*
 * Holds counts of male, female and unspecified entries, mapped from the JSON keys Male, Female and
 * Unspecified. The three boxed Integers go into a Parcel in the order male, female, unspecified
 * and are read back in that order. The Parcel stores no names, so keeping both methods in step is
 * the only thing tying each value to its field.
 */
package com.dalmeza.appointment.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenderRatio implements Parcelable {

    /**
     * Integer, not int: a missing key leaves null, so callers who sum the three counts must handle
     * null before unboxing.
     */
    @SerializedName("Male")
    @Expose
    private Integer male;
    @SerializedName("Female")
    @Expose
    private Integer female;
    @SerializedName("Unspecified")
    @Expose
    private Integer unspecified;

    public Integer getMale() {
        return male;
    }

    public void setMale(Integer male) {
        this.male = male;
    }

    public Integer getFemale() {
        return female;
    }

    public void setFemale(Integer female) {
        this.female = female;
    }

    public Integer getUnspecified() {
        return unspecified;
    }

    public void setUnspecified(Integer unspecified) {
        this.unspecified = unspecified;
    }

    public final static Parcelable.Creator<GenderRatio> CREATOR = new Creator<GenderRatio>() {

        @SuppressWarnings({
                "unchecked"
        })
        public GenderRatio createFromParcel(Parcel in) {
            GenderRatio instance = new GenderRatio();
            instance.male = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.female = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.unspecified = ((Integer) in.readValue((Integer.class.getClassLoader())));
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
        dest.writeValue(male);
        dest.writeValue(female);
        dest.writeValue(unspecified);
    }
}
