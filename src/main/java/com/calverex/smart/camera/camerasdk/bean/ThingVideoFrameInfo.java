/*
 * Holds the metadata of one video frame: codec, coded size, frame rate, key-frame flag, timestamp,
 * duration, playback progress and SEI text, plus display size, rotation, fragment id, first-frame
 * flag, type and index, which only setters or direct field access fill. Callers build it through
 * one of the constructors or setters and read it back through getters or the public fields.
 * Parcelable support copies exactly nine values, so writeToParcel and the Parcel constructor must
 * keep one shared field order.
 */
package com.calverex.smart.camera.camerasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ThingVideoFrameInfo implements Parcelable {
    /**
     * Codec identifier; only the nine-argument constructor, setCodecId and the Parcel constructor
     * set it, so the other constructors leave it at 0.
     */
    public int codecId;
    public int nWidth;

    public int nHeight;

    public int nFrameRate;
    /**
     * is keyframe or not.
     */
    public int nIsKeyFrame;

    /**
     * frame timestamp.
     */
    public long nTimeStamp;

    /**
     * frame duration.
     */
    public long nDuration;

    /**
     * playback progress.
     */
    public long nProgress;

    /**
     * SEI text attached to the frame; null unless given to a constructor, set through setSeiInfo
     * or read from a parcel.
     */
    public String seiInfo;

    /**
     * These display, rotation and fragment fields are never written to a parcel, so a copied frame
     * has false or 0 here.
     */
    public boolean firstFrame;
    public int nRotationSei;
    public int showWidth;
    public int showHeight;
    public int nFragmentId;
    /**
     * Instance constant used as the starting value of type, so a frame nobody has tagged reports
     * type -1.
     */
    final int defaultType = -1;
    public int type = defaultType;

    /**
     * Starts at -1; like type, it is not written to a parcel and so comes back as -1 after a copy.
     */
    public int index = -1;

    /**
     * Constructor, initializes a new instance of {@link ThingVideoFrameInfo}.
     *
     * @param nWidth     The width of the video frame.
     * @param nHeight    The height of the video frame.
     * @param nFrameRate The frame rate of the video frame.
     * @param nIsKeyFrame The key frame indication of the video frame.
     * @param nTimeStamp The timestamp of the video frame.
     * @param nProgress   The progress of the video frame.
     * @param nDuration  The duration of the video frame.
     */
    public ThingVideoFrameInfo(int nWidth, int nHeight, int nFrameRate, int nIsKeyFrame, long nTimeStamp,
                               long nProgress, long nDuration) {
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nFrameRate = nFrameRate;
        this.nIsKeyFrame = nIsKeyFrame;
        this.nTimeStamp = nTimeStamp;
        this.nProgress = nProgress;
        this.nDuration = nDuration;
    }

    /**
     * Same as the seven-argument constructor but also keeps the SEI text; codecId stays 0.
     */
    public ThingVideoFrameInfo(int nWidth, int nHeight, int nFrameRate, int nIsKeyFrame, long nTimeStamp,
                               long nProgress, long nDuration, String seiInfo) {
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nFrameRate = nFrameRate;
        this.nIsKeyFrame = nIsKeyFrame;
        this.nTimeStamp = nTimeStamp;
        this.nProgress = nProgress;
        this.nDuration = nDuration;
        this.seiInfo = seiInfo;
    }

    /**
     * This overload also sets codecId and stores seiInfo for frames built here.
     */
    public ThingVideoFrameInfo(int codecId, int nWidth, int nHeight, int nFrameRate, int nIsKeyFrame,
                               long nTimeStamp, long nProgress, long nDuration, String seiInfo) {
        this.codecId = codecId;
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nFrameRate = nFrameRate;
        this.nIsKeyFrame = nIsKeyFrame;
        this.nTimeStamp = nTimeStamp;
        this.nProgress = nProgress;
        this.nDuration = nDuration;
        this.seiInfo = seiInfo;
    }

    /**
     * Leaves every int and long field at 0, type and index at -1, seiInfo null and firstFrame
     * false, for callers that fill the frame through setters.
     */
    public ThingVideoFrameInfo() {
    }

    /**
     * get frame width.
     *
     * @return frame width.
     */
    public int getWidth() {
        return this.nWidth;
    }

    /**
     * Display size, kept apart from the coded nWidth and nHeight; 0 until the setters run.
     */
    public int getShowWidth() {
        return this.showWidth;
    }
    public int getShowHeight() {
        return this.showHeight;
    }
    public int getCodecId() {
        return codecId;
    }

    public void setCodecId(int codecId) {
        this.codecId = codecId;
    }

    /**
     * get frame height.
     *
     * @return frame height.
     */
    public int getHeight() {
        return this.nHeight;
    }

    /**
     * get frame rate.
     *
     * @return frame rate.
     */
    public int getFrameRate() {
        return this.nFrameRate;
    }

    /**
     * check this frame is key frame or not.
     *
     * @return key frame flag.
     */
    public int getIsKeyFrame() {
        // Returns the raw int flag unchanged; nothing in this class limits it to 0 or 1.
        return this.nIsKeyFrame;
    }

    /**
     * get frame timestamp.
     *
     * @return frame timestamp.
     */
    public long getTimeStamp() {
        return this.nTimeStamp;
    }

    /**
     * get frame duration.
     *
     * @return frame duration.
     */
    public long getDuration() {
        return this.nDuration;
    }

    /**
     * get playback progress.
     *
     * @return playback progress.
     */
    public long getProgress() {
        return this.nProgress;
    }

    public void setWidth(int nWidth) {
        this.nWidth = nWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }
    public void setShowHeight(int showHeight) {
        this.showHeight = showHeight;
    }
    public void setHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public void setFrameRate(int nFrameRate) {
        this.nFrameRate = nFrameRate;
    }

    public void setIsKeyFrame(int nIsKeyFrame) {
        this.nIsKeyFrame = nIsKeyFrame;
    }

    public void setTimeStamp(long nTimeStamp) {
        this.nTimeStamp = nTimeStamp;
    }

    public void setDuration(long nDuration) {
        this.nDuration = nDuration;
    }

    public void setProgress(long nProgress) {
        this.nProgress = nProgress;
    }

    /**
     * The class does not check the range of this rotation value.
     */
    public void setnRotationSei(int nRotationSei) {
        this.nRotationSei = nRotationSei;
    }

    public int getnRotationSei() {
        return nRotationSei;
    }

    public String getSeiInfo() {
        return seiInfo;
    }

    public void setSeiInfo(String seiInfo) {
        this.seiInfo = seiInfo;
    }

    /**
     * Parcelable requires this factory; it rebuilds each frame through the Parcel constructor
     * below.
     */
    public static final Creator<ThingVideoFrameInfo> CREATOR = new Creator<ThingVideoFrameInfo>() {
        @Override
        public ThingVideoFrameInfo createFromParcel(Parcel source) {
            return new ThingVideoFrameInfo(source);
        }

        @Override
        public ThingVideoFrameInfo[] newArray(int size) {
            return new ThingVideoFrameInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only plain numbers and a string, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: five ints, then timestamp, duration and progress as
        // longs, then the string; adding or moving a field needs the same change in the Parcel
        // constructor.
        dest.writeInt(this.codecId);
        dest.writeInt(this.nWidth);
        dest.writeInt(this.nHeight);
        dest.writeInt(this.nFrameRate);
        dest.writeInt(this.nIsKeyFrame);
        dest.writeLong(this.nTimeStamp);
        dest.writeLong(this.nDuration);
        dest.writeLong(this.nProgress);
        dest.writeString(this.seiInfo);
    }

    /**
     * Fields not read here keep their declared defaults: type and index -1, firstFrame false,
     * seiInfo as read, and the display, rotation and fragment values 0.
     */
    public ThingVideoFrameInfo(Parcel in) {
        this.codecId = in.readInt();
        this.nWidth = in.readInt();
        this.nHeight = in.readInt();
        this.nFrameRate = in.readInt();
        this.nIsKeyFrame = in.readInt();
        // Duration is read before progress to match writeToParcel, although the constructors take
        // progress before duration.
        this.nTimeStamp = in.readLong();
        this.nDuration = in.readLong();
        this.nProgress = in.readLong();
        this.seiInfo = in.readString();
    }

    public boolean isFirstFrame() {
        return firstFrame;
    }

    public void setFirstFrame(boolean firstFrame) {
        this.firstFrame = firstFrame;
    }

    public int getFragmentId() {
        return nFragmentId;
    }

    public void setFragmentId(int nFragmentId) {
        this.nFragmentId = nFragmentId;
    }

    /**
     * -1 until setType is called.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Leaves out seiInfo, the display size, rotation, fragment id and first-frame flag.
        return "ThingVideoFrameInfo{" +
                "codecId= " + codecId +
                "nWidth=" + nWidth +
                ", nHeight=" + nHeight +
                ", nFrameRate=" + nFrameRate +
                ", nIsKeyFrame=" + nIsKeyFrame +
                ", nTimeStamp=" + nTimeStamp +
                ", nDuration=" + nDuration +
                ", nProgress=" + nProgress +
                ", type=" + type +
                ", index=" + index +
                '}';
    }
}
