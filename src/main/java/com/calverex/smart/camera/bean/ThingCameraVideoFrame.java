/*
 * Holds the metadata for one video frame: codec, size, frame rate, key-frame flag, timestamp,
 * progress, duration, SEI text, fragment id and SEI rotation. The listener's onVideoFrameRecved
 * hands it over together with the Y, U and V plane buffers. Each constructor fills a different
 * subset of fields, and any field a constructor skips keeps its default: -1 for type and index, 0
 * for the other numbers and null for seiInfo. The class is Parcelable, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.calverex.smart.camera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ThingCameraVideoFrame implements Parcelable {

    /**
     * frame type, -1 if not set
     */
    public int type = -1;

    /**
     * stream index, -1 if not set
     */
    public int index = -1;

    /**
     * codec id
     */
    public int codecId;
    /**
     * video width
     */
    public int nWidth;
    /**
     * video height
     */
    public int nHeight;

    /**
     * currently under reporting rate
     */
    public int nFrameRate;

    /**
     * is it an I frame
     */
    public int nIsKeyFrame;
    /**
     * current frame timestamp
     */
    public long nTimeStamp;

    /**
     * frame playback progress
     */
    public long nProgress;

    /**
     * frame duration
     */
    public long nDuration;
    //SEI info
    public String seiInfo;

    /**
     * slice id
     */
    public int nFragmentId;

    /**
     * rotation from SEI
     */
    public int nRotationSei;

    /**
     * Sets type but not index, so index stays -1, and nFragmentId and nRotationSei stay 0.
     */
    public ThingCameraVideoFrame(int type, int codecId, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, String seiInfo) {
        this.type = type;
        this.codecId = codecId;
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
    }

    /**
     * Sets the same fields as the previous constructor plus the stream index; the fragment id and
     * rotation still stay 0.
     */
    public ThingCameraVideoFrame(int type,int index, int codecId, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, String seiInfo) {
        this.type = type;
        this.index = index;
        this.codecId = codecId;
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
    }
    /**
     * Leaves type and index at -1, so a reader checking for -1 can tell this frame carries neither
     * value.
     */
    public ThingCameraVideoFrame(int codecId, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, String seiInfo) {
        this.codecId = codecId;
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
    }

    /**
     * Same as the previous constructor plus nFragmentId; type and index stay -1 and nRotationSei
     * stays 0.
     */
    public ThingCameraVideoFrame(int codecId, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, String seiInfo, int fragmentId) {
        this.codecId = codecId;
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
        this.nFragmentId = fragmentId;
    }

    /**
     * Fills the most fields of any constructor but still leaves type and index at -1.
     */
    public ThingCameraVideoFrame(int codecId, int width, int height, int frameRate,
                                 int isKeyFrame, long timestamp, long progress, long duration,
                                 String seiInfo, int fragmentId, int rotationSei) {
        this.codecId = codecId;
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
        this.nFragmentId = fragmentId;
        this.nRotationSei = rotationSei;
    }

    /**
     * Sets no codec or SEI, so codecId stays 0 and seiInfo stays null, along with type and index
     * at -1.
     */
    public ThingCameraVideoFrame(int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration) {
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
    }

    /**
     * Same as the previous constructor with seiInfo added; codecId still stays 0.
     */
    public ThingCameraVideoFrame(int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration,String seiInfo) {
        this.nWidth = width;
        this.nHeight = height;
        this.nFrameRate = frameRate;
        this.nIsKeyFrame = isKeyFrame;
        this.nTimeStamp = timestamp;
        this.nProgress = progress;
        this.nDuration = duration;
        this.seiInfo = seiInfo;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex(){ return index;}
    public void setIndex(int index){this.index = index;}

    public int getCodecId() {
        return codecId;
    }

    public void setCodecId(int codecId) {
        this.codecId = codecId;
    }

    public int getWidth() {
        return nWidth;
    }

    public void setWidth(int width) {
        this.nWidth = width;
    }

    public int getHeight() {
        return nHeight;
    }

    public void setHeight(int height) {
        this.nHeight = height;
    }

    public int getFrameRate() {
        return nFrameRate;
    }

    public void setFrameRate(int frameRate) {
        this.nFrameRate = frameRate;
    }

    public int getIsKeyFrame() {
        return nIsKeyFrame;
    }

    public void setIsKeyFrame(int isKeyFrame) {
        this.nIsKeyFrame = isKeyFrame;
    }

    public long getTimeStamp() {
        return nTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.nTimeStamp = timeStamp;
    }

    public long getProgress() {
        return nProgress;
    }

    public void setProgress(long progress) {
        this.nProgress = progress;
    }

    public long getDuration() {
        return nDuration;
    }

    public void setDuration(long duration) {
        this.nDuration = duration;
    }

    public String getSeiInfo() {
        return seiInfo;
    }

    public void setSeiInfo(String seiInfo) {
        this.seiInfo = seiInfo;
    }

    /**
     * Reads values back in the exact order writeToParcel wrote them, including duration before
     * progress, the reverse of the constructor argument order. If one side is reordered or gains a
     * field and the other does not, every later value lands in the wrong field.
     */
    public ThingCameraVideoFrame(Parcel in) {
        type = in.readInt();
        index = in.readInt();
        codecId = in.readInt();
        nWidth = in.readInt();
        nHeight = in.readInt();
        nFrameRate = in.readInt();
        nIsKeyFrame = in.readInt();
        nTimeStamp = in.readLong();
        nDuration = in.readLong();
        nProgress = in.readLong();
        seiInfo = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild frames, or arrays of frames, from a Parcel; it
     * delegates each frame to the Parcel constructor.
     */
    public static final Creator<ThingCameraVideoFrame> CREATOR = new Creator() {
        @Override
        public ThingCameraVideoFrame createFromParcel(Parcel in) {
            return new ThingCameraVideoFrame(in);
        }

        @Override
        public ThingCameraVideoFrame[] newArray(int size) {
            return new ThingCameraVideoFrame[size];
        }
    };

    /**
     * Returns 0 because the frame holds only primitives and a String, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format contract for the Parcel constructor, and both sides must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeInt(codecId);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
        dest.writeInt(nFrameRate);
        dest.writeInt(nIsKeyFrame);
        dest.writeLong(nTimeStamp);
        dest.writeLong(nDuration);
        dest.writeLong(nProgress);
        dest.writeString(seiInfo);
    }

    /**
     * Builds a debug string of the fields; seiInfo and nFragmentId are left out, so the SEI text
     * does not go into logs.
     */
    @Override
    public String toString() {
        return "ThingVideoFrameInfo{"
                +"type="+type
                +"index="+index
                +"codecId= " + codecId
                +"nWidth=" + nWidth
                + ", nHeight=" + nHeight
                + ", nFrameRate=" + nFrameRate
                + ", nIsKeyFrame=" + nIsKeyFrame
                + ", nTimeStamp=" + nTimeStamp
                + ", nDuration=" + nDuration
                + ", nProgress=" + nProgress
                + ", nRotationSei=" + nRotationSei
                + '}';
    }

}
