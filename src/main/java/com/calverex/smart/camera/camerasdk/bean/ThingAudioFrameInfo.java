package com.calverex.smart.camera.camerasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Audio frame information.
 */
@Keep
public class ThingAudioFrameInfo implements Parcelable {

    public int nChannelNum;

    public int nBitWidth;

    public int nSampleRate;

    public long nTimeStamp;

    /**
     * Starts at 0 and is set only through setPcmdb, so a frame built by any constructor reports 0
     * until then.
     */
    public long pcmdb = 0;

    public long progress;

    public long duration;

    /**
     * Constructor used to create an instance with specified parameters.
     *
     * @param nChannelNum The number of channels.
     * @param nBitWidth The bit width of the audio samples.
     * @param nSampleRate The sample rate of the audio.
     * @param nTimeStamp The timestamp of the audio frame.
     */
    public ThingAudioFrameInfo(int nSampleRate, int nChannelNum, int nBitWidth, long nTimeStamp) {
        this.nChannelNum = nChannelNum;
        this.nBitWidth = nBitWidth;
        this.nSampleRate = nSampleRate;
        this.nTimeStamp = nTimeStamp;
    }

    /**
     * Returns the number of channels.
     *
     * @return The number of channels.
     */
    public int getChannelNum() {
        return nChannelNum;
    }

    public long getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    public int getBitWidth() {
        return nBitWidth;
    }

    public long getPcmdb() {
        return pcmdb;
    }

    /**
     * Returns the sample rate of the audio.
     *
     * @return The sample rate of the audio.
     */
    public int getSampleRate() {
        return nSampleRate;
    }


    /**
     * Returns the timestamp of the audio frame.
     *
     * @return The timestamp of the audio frame.
     */
    public long getTimeStamp() {
        return nTimeStamp;
    }

    /**
     * Sets the number of channels.
     *
     * @param nChannelNum The number of channels.
     */
    public void setChannelNum(int nChannelNum) {
        this.nChannelNum = nChannelNum;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets the bit width of the audio samples.
     *
     * @param nBitWidth The bit width of the audio samples.
     */
    public void setBitWidth(int nBitWidth) {
        this.nBitWidth = nBitWidth;
    }


    public void setPcmdb(long pcmdb) {
        this.pcmdb = pcmdb;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }


    /**
     * Sets the sample rate of the audio.
     *
     * @param nSampleRate The sample rate of the audio.
     */
    public void setSampleRate(int nSampleRate) {
        this.nSampleRate = nSampleRate;
    }

    /**
     * Sets the timestamp of the audio frame.
     *
     * @param nTimeStamp The timestamp of the audio frame.
     */
    public void setTimeStamp(long nTimeStamp) {
        this.nTimeStamp = nTimeStamp;
    }


    public static final Creator<ThingAudioFrameInfo> CREATOR = new Creator<ThingAudioFrameInfo>() {
        @Override
        public ThingAudioFrameInfo createFromParcel(Parcel source) {
            return new ThingAudioFrameInfo(source);
        }

        @Override
        public ThingAudioFrameInfo[] newArray(int size) {
            return new ThingAudioFrameInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only channels, sample rate, bit width and timestamp are written; pcmdb, progress and
        // duration do not survive parcelling and read back as 0.
        dest.writeInt(this.nChannelNum);
        dest.writeInt(this.nSampleRate);
        dest.writeInt(this.nBitWidth);
        dest.writeLong(this.nTimeStamp);
    }

    /**
     * Reads must follow the exact order of writeToParcel (channels, sample rate, bit width,
     * timestamp); reordering either side silently swaps values.
     */
    public ThingAudioFrameInfo(Parcel in) {
        this.nChannelNum = in.readInt();
        this.nSampleRate = in.readInt();
        this.nBitWidth = in.readInt();
        this.nTimeStamp = in.readLong();
    }

    /**
     * Parameter order is sample rate first, then channels, unlike the field order; swapping
     * arguments still compiles.
     */
    public ThingAudioFrameInfo(int nSampleRate, int nChannelNum, int nBitWidth, long nTimeStamp, long progress, long duration) {
        this.nChannelNum = nChannelNum;
        this.nBitWidth = nBitWidth;
        this.nSampleRate = nSampleRate;
        this.nTimeStamp = nTimeStamp;
        this.progress = progress;
        this.duration = duration;
    }
}
