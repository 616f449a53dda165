package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media file of a chat folder: its file name, full path and type ("image" or "video"). The
 * lists use an instance with empty strings as the placeholder of an ad slot.
 */
public class StatusModel implements Parcelable {

    private String name;
    private String path;
    private String type;

    public StatusModel(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    protected StatusModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readString();
    }

    public static final Creator<StatusModel> CREATOR = new Creator<StatusModel>() {
        @Override
        public StatusModel createFromParcel(Parcel in) {
            return new StatusModel(in);
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
    }
}
