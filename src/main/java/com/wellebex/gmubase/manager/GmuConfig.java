/*
 * Carries one page's configuration as a JSON object whose "config" member holds the settings,
 * including inputParams, and lets it travel between activities as a Parcelable. Parcelling writes
 * the whole object as JSON text, and CREATOR parses it back, turning unparsable text into an
 * IllegalArgumentException.
 */
package com.wellebex.gmubase.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 GMU 页面的配置：{"config": {...}}，在 Bundle 中随页面传递
 */
public class GmuConfig implements Parcelable {
    private final JSONObject mJson;

    public GmuConfig(JSONObject json) {
        mJson = json;
    }

    /** Sets key in the "config" object. */
    public void setValue(String key, Object value) throws JSONException {
        // getJSONObject throws JSONException when "config" is missing or is not an object, so a
        // bare object can't be filled this way.
        mJson.getJSONObject("config").put(key, value);
    }

    /** The page's start parameters, config.inputParams, or null. */
    public JSONObject getInputParams() {
        return mJson.optJSONObject("config").optJSONObject("inputParams");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel source) {
            try {
                return new GmuConfig(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };
}
