/*
 * Holds one magazine issue's metadata (identifier, title, release date, cover and download URLs,
 * and whether it is free) so it can be passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must write and read the same fields in the same
 * order, so adding a field means changing both. CREATOR is the hook the platform calls to rebuild
 * an instance through that constructor, and the setters let other code fill an instance one field
 * at a time.
 */
package com.sollevia.saemagazine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MagazineIssue implements Parcelable
{
    private String mId;
    private String mTitle;
    private Date mReleaseDate;
    private String mCoverUrl;
    private boolean mFree;
    private String mDownloadUrl;

    public MagazineIssue()
    {
    }

    private MagazineIssue(Parcel parcel)
    {
        mId = parcel.readString();
        mTitle = parcel.readString();
        // A null date was written as -1, so that value becomes null again here; any other value is
        // milliseconds since the epoch.
        long time = parcel.readLong();
        mReleaseDate = time == -1 ? null : new Date(time);
        mCoverUrl = parcel.readString();
        // The flag was written as a single byte, 1 for free and 0 otherwise.
        mFree = parcel.readByte() == 1 ? true : false;
        mDownloadUrl = parcel.readString();
    }
    
    /**
     * Used for logging: shows the runtime class name and each field, with a null field printed as
     * the text null and the date in Date's default format.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("Title").append("=").append(mTitle);
        sb.append(", ").append("Id").append("=").append(mId);
        sb.append(", ").append("Release date").append("=").append(mReleaseDate);
        sb.append(", ").append("Cover URL").append("=").append(mCoverUrl);
        sb.append(", ").append("Free").append("=").append(mFree);
        sb.append(", ").append("Download URL").append("=").append(mDownloadUrl);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Zero, because the parcel carries only strings, a long and a byte, and no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeLong(mReleaseDate == null ? -1 : mReleaseDate.getTime());
        out.writeString(mCoverUrl);
        out.writeByte(mFree ? (byte)1 : 0);
        out.writeString(mDownloadUrl);
    }

    public static final Parcelable.Creator<MagazineIssue> CREATOR =
        new Parcelable.Creator<MagazineIssue>()
        {
            public MagazineIssue createFromParcel(Parcel in)
            {
                return new MagazineIssue(in);
            }

            public MagazineIssue[] newArray(int size)
            {
                return new MagazineIssue[size];
            }
        };

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public Date getReleaseDate()
    {
        return mReleaseDate;
    }

    public void setReleaseDate(Date releaseDate)
    {
        mReleaseDate = releaseDate;
    }

    public String getCoverUrl()
    {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        mCoverUrl = coverUrl;
    }

    public boolean isFree()
    {
        return mFree;
    }

    public void setFree(boolean free)
    {
        mFree = free;
    }

    public String getDownloadUrl()
    {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        mDownloadUrl = downloadUrl;
    }

}
