/*
 * Opens an Android Camera2 camera and turns each preview frame into a tightly packed I420 buffer,
 * which goes either to a Java callback or to a native method together with a handle. The call
 * order is initialize, then startCapture. initialize stores the size, rate and camera index,
 * resolves the camera name and picks a preview size. startCapture checks permission, starts a
 * handler thread and opens the camera. The device's onOpened runs startPreview, which builds the
 * ImageReader and session, and onConfigured starts the repeating request. stopCapture releases
 * session, device and reader, deInitialize also ends the handler thread, and switchCamera restarts
 * on the other camera.
 */
package com.calverex.smart.camera.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calverex.smart.camera.ThingCameraSDKManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class ThingVideoCaptureDevice {

    public static final String TAG = "ThingVideoCaptureDevice";
    /**
     * The Java callback path passes the literal 0 as pixel format, which equals this I420 value.
     */
    public static final int I420 = 0;
    public static final int NV12 = 1;
    /**
     * Requested by startCapture through the hosting Activity when the permission is not yet
     * granted.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    /**
     * The buffer holds Y, then U, then V with no padding; the strides describe that packed layout,
     * rotation comes from getRotation in degrees, and timestamp is wall-clock milliseconds.
     */
    public interface VideoCaptureCallback {
        void onFrame(ByteBuffer buffer, int pixelFormat, int width, int height, int strideY, int strideU, int strideV, int rotation, long timestamp);
    }
    private CameraDevice mCameraDevice;
    /**
     * Index 0 maps to the camera name CAMERA_BACK and any other value to CAMERA_FRONT in
     * initialize_; switchCamera toggles it between 0 and 1.
     */
    private int mCameraId = 0;
    /**
     * Matched as strings against CameraManager.getCameraIdList, so they must equal the ids the
     * platform reports.
     */
    private String CAMERA_BACK = "0";
    private String CAMERA_FRONT = "1";
    private String mCameraName;
    /**
     * Chosen by initialize_ through getOptimalSize and used to size the ImageReader, so initialize
     * must succeed before startCapture.
     */
    private Size mPreviewSize;
    private ImageReader mReader;
    private CaptureRequest.Builder mCaptureBuilder;
    private CaptureRequest mCaptureRequest;
    private CameraCaptureSession mCameraSession;
    /**
     * Background handler created lazily in startCapture; device callbacks, image callbacks and the
     * repeating request all run on its thread, and deInitialize quits it.
     */
    private Handler mHandler;
    private int mFrameRate;
    private int mFrameWidth;
    private int mFrameHeight;
    /**
     * Nonzero only through the native-pointer constructor, and it selects native delivery only
     * when no Java callback is set.
     */
    private final long nativeHandle;
    private final VideoCaptureCallback videoCaptureCallback;
    /**
     * Direct buffer reused across frames on the native path; allocated on the first frame and
     * dropped by stopCapture so the next session reallocates it.
     */
    private ByteBuffer captureFrame = null;
    private final Context context;

    /**
     * Frames go to the given callback; nativeHandle stays 0, so the native method is never called.
     */
    public ThingVideoCaptureDevice(Context context, VideoCaptureCallback videoCaptureCallback) {
        this.nativeHandle = 0;
        this.videoCaptureCallback = videoCaptureCallback;
        this.mCameraId = 0;
        this.context = context;
    }

    /**
     * No callback is set, so frames go to the native method with this pointer; the context comes
     * from the SDK manager's application context.
     */
    public ThingVideoCaptureDevice(long nativePtr) {
        this.videoCaptureCallback = null;
        this.nativeHandle = nativePtr;
        this.mCameraId = 0;
        this.context = ThingCameraSDKManager.appContext;
    }

    /**
     * onOpened stores the device and immediately builds the preview session on the handler thread;
     * disconnect and error are only logged and leave mCameraDevice set.
     */
    private CameraDevice.StateCallback mDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "CameraDevice.StateCallback onOpened!");
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            ThingCameraSDKManager.Builder().getILog().i(TAG,"CameraDevice.StateCallback onDisconnected!");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            ThingCameraSDKManager.Builder().getILog().i(TAG,"CameraDevice.StateCallback onError:" + error);
        }
    };

    /**
     * Walks ContextWrapper base contexts until an Activity appears; an application context yields
     * null, and then startCapture fails without requesting permission.
     */
    private static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Tries four rules in order and returns the first hit. The first is a size matching the
     * requested aspect and strictly larger, width at most 1280, with the aspect swapped when
     * rotation is 90 or 270. For 640x480 unrotated, 1280x960 passes because 960*640 equals
     * 1280*480. Otherwise it takes height above both requested values with width at least 1280.
     * Failing that, the smallest-area size covering the request in both orientations, else the
     * first listed size.
     */
    private Size getOptimalSize(Size[] sizeMap, int width, int height) {
        List<Size> sizeList = new ArrayList<>();
        for (Size option : sizeMap) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "The camera supported size width:" + option.getWidth() + " height:" + option.getHeight());
        }

        // 摄像头旋转90度或者270度
        if (getRotation() == 90 || getRotation() == 270) {
            for (Size option : sizeMap) {  // 选取宽高互换后比例一致、宽高均大于预设值且宽度不超过1280的第一个值
                if (option.getWidth() * width == option.getHeight() * height &&
                        option.getHeight() > width && option.getWidth() > height &&
                        option.getWidth() <= 1280) {
                    ThingCameraSDKManager.Builder().getILog().i(TAG, "The camera size width:" + option.getWidth() + " height:" + option.getHeight() + " selected.");
                    return option;
                }
            }
        } else {
            for (Size option : sizeMap) {
                if (option.getHeight() * width == option.getWidth() * height && // 选取比例一致、宽高均大于预设值且宽度不超过1280的第一个值
                        option.getWidth() > width && option.getHeight() > height &&
                        option.getWidth() <= 1280) {
                    ThingCameraSDKManager.Builder().getILog().i(TAG,"The camera size width:" + option.getWidth() + " height:" + option.getHeight() + " selected.");
                    return option;
                }
            }
        }

        // 如果找不到，则选取高度大于预设宽高且宽度不小于1280的第一个值
        for (Size option : sizeMap) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "The camera supported size width:" + option.getWidth() + " height:" + option.getHeight());
            if (option.getHeight() > width && option.getHeight() > height && option.getWidth() >= 1280) {
                ThingCameraSDKManager.Builder().getILog().i(TAG, "The camera size width:" + option.getWidth() + " height:" + option.getHeight() + " selected.");
                return option;
            }
        }

        // 如果找不到，则在两个方向上都不小于预设值的分辨率中选取面积最小的值
        for (Size option : sizeMap) {
            ThingCameraSDKManager.Builder().getILog().i(TAG, "The camera supported size width:" + option.getWidth() + " height:" + option.getHeight());
            if (option.getWidth() >= width && option.getHeight() >= height
                    && (option.getWidth() >= height && option.getHeight() >= width)){
                sizeList.add(option);
            }
        }
        if (sizeList.size() > 0) {
            return Collections.min(sizeList, new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    return Long.signum((lhs.getWidth() * lhs.getHeight()) - (rhs.getWidth() * rhs.getHeight()));
                }
            });
        }

        if (sizeList.size() > 0) {
            return sizeList.get(0);
        }
        return sizeMap[0]; // 均未找到则返回sizeMap[0]分辨率
    }

    /**
     * Combines the sensor orientation with the display rotation: the front name adds them,
     * anything else subtracts. With a sensor at 90 and display at ROTATION_90, back gives
     * (90-90+360)%360 = 0 and front gives 180. An access failure yields 0. This runs once per
     * frame.
     */
    private int getRotation() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraName);
            int cameraRotation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int deviceRotation;
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    deviceRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    deviceRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    deviceRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    deviceRotation = 270;
                    break;
                default:
                    deviceRotation = 0;
            }
            int result;
            if (mCameraName.equals(CAMERA_FRONT)) {
                result = (cameraRotation + deviceRotation) % 360;
            } else {
                result = (cameraRotation - deviceRotation + 360) % 360;
            }
            return result;
        }catch (CameraAccessException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * The request is built from mCaptureBuilder only once the session is configured, so the reader
     * target must already be added before createCaptureSession.
     */
    private CameraCaptureSession.StateCallback mCaptureStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            mCaptureRequest = mCaptureBuilder.build();
            mCameraSession = session;
            try {
                mCameraSession.setRepeatingRequest(mCaptureRequest, null, mHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {

        }
    };

    /**
     * Runs from onOpened, so mPreviewSize and mFrameRate must already be set by initialize. The
     * fps range has equal bounds to hold the frame rate fixed.
     */
    private void startPreview() {
        try {
            mCaptureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Auto exposure with auto flash and a fixed frame rate.
            mCaptureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mCaptureBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(mFrameRate, mFrameRate));
            // Set capture picture orientation.
            mCaptureBuilder.set(CaptureRequest.JPEG_ORIENTATION, 90);
            // Holds at most two images; acquireLatestImage below discards older queued frames, so
            // slow consumers drop frames instead of stalling.
            mReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            mReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    byte[] result = null;
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        int width = image.getWidth(); // 图像的宽
                        int height = image.getHeight(); // 图像的高
                        int[] strides = new int[planes.length];
                        for (int i = 0; i < planes.length; i++) {
                            // Strides describe the tightly packed I420 output: width for Y and
                            // width / 2 for U and V.
                            strides[i] = (i == 0) ? width : width / 2;
                        }

                        // Packed I420 size: for 1280x960 this is 1228800 luma plus 614400 chroma
                        // bytes, 1843200 in total.
                        int size = image.getWidth() * image.getHeight() * 3 / 2;
                        byte[] dst = new byte[size];
                        try {
                            byte[]uPlane = null;
                            byte[]vPlane = null;
                            int pixelStride, rowStide;
                            Image.Plane[] imagePlanes = image.getPlanes();
                            int w = image.getWidth(), h = image.getHeight();
                            int totalSize = w * h;
                            // YUV_420_888 reports 12 bits per pixel, so this equals size, w*h*3/2.
                            result = new byte[ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) * totalSize / 8];
                            // Each chroma plane is a quarter of the luma size. They are gathered
                            // separately and appended after Y so the output has no interleaving.
                            uPlane = new byte[totalSize / 4];
                            vPlane = new byte[totalSize / 4];
                            int channelOffset = 0;
                            int outputStride = 1;
                            int uIndex = 0, vIndex = 0;

                            // 转换为I420：先Y平面，再U平面，最后V平面
                            for (int i = 0; i < imagePlanes.length; i++) {
                                pixelStride = imagePlanes[i].getPixelStride();
                                rowStide = imagePlanes[i].getRowStride();
                                ByteBuffer buffer = imagePlanes[i].getBuffer();
                                // Copies the whole plane, padding included, so the loops below can
                                // index by row stride and pixel stride.
                                byte[] data = new byte[buffer.capacity()];
                                buffer.get(data);
                                if (i == 0) {
                                    // Copies w bytes per row and advances the source by the row
                                    // stride to skip padding; channelOffset ends at w*h, where U
                                    // starts.
                                    int bytesPerRow = w * outputStride;
                                    int srcPositon = 0;
                                    for (int row = 0; row < h; row++) {
                                        System.arraycopy(data, srcPositon, result, channelOffset, bytesPerRow);
                                        srcPositon += rowStide;
                                        channelOffset += bytesPerRow;
                                    }
                                } else if (i == 1) {
                                    // Takes every pixelStride-th byte for w/2 samples per row.
                                    // That advances the source by w when pixelStride is 2, or w/2
                                    // when it is 1. The correction then lands on the next row's
                                    // start: 1280 wide, row stride 1280 and pixel stride 2 gives
                                    // an added 0. Other pixel strides get no correction.
                                    int srcPositon = 0;
                                    for (int row = 0; row < h / 2; row++) {
                                        for (int col = 0; col < w / 2; col++) {
                                            uPlane[uIndex] = data[srcPositon];
                                            uIndex++;
                                            srcPositon+=pixelStride;
                                        }

                                        if (pixelStride == 2) {
                                            srcPositon += rowStide - w;
                                        } else if (pixelStride == 1) {
                                            srcPositon += rowStide - w / 2;
                                        }
                                    }

                                } else if (i == 2) {
                                    // Same walk as the U plane, filling vPlane.
                                    int srcPositon = 0;
                                    for (int row = 0; row < h / 2; row++) {
                                        for (int col = 0; col < w / 2; col++) {
                                            vPlane[vIndex] = data[srcPositon];
                                            vIndex++;
                                            srcPositon+=pixelStride;
                                        }

                                        if (pixelStride == 2) {
                                            srcPositon += rowStide - w;
                                        } else if (pixelStride == 1) {
                                            srcPositon += rowStide - w / 2;
                                        }
                                    }

                                }

                            }

                            // Releases the image back to the reader before assembling the output,
                            // since only two images can be held at once.
                            image.close();
                            // U goes at offset w*h and V right after it at w*h + w*h/4, giving
                            // I420 order.
                            System.arraycopy(uPlane, 0, result, channelOffset, totalSize / 4);
                            System.arraycopy(vPlane, 0, result, channelOffset + totalSize / 4, totalSize / 4);
                        } catch (Exception e) {
                            image.close();
                            Log.i("ImageUtil", e.toString());
                            result = null;
                        }
                        // The callback and native paths each get a fresh copy in dst, independent
                        // of result.
                        System.arraycopy(result,0,dst,0, size);
                        image.close();
                        // A Java callback takes precedence; the native path runs only when there
                        // is none and the handle is nonzero.
                        if (videoCaptureCallback != null) {
                            ByteBuffer buffer = ByteBuffer.wrap(dst);
                            int rorationDegree = getRotation();
                            long timeStamp = System.currentTimeMillis();
                            videoCaptureCallback.onFrame(buffer, 0,width, height, strides[0], strides[1], strides[2], rorationDegree, timeStamp);
                        } else if (nativeHandle != 0) {
                            // Allocated once at the current frame size; clear and put rewrite it
                            // from the start on each frame.
                            if (captureFrame == null) {
                                captureFrame = ByteBuffer.allocateDirect(size);
                            }
                            captureFrame.clear();
                            captureFrame.put(dst);

                            int rorationDegree = getRotation();
                            long timeStamp = System.currentTimeMillis();
                            // The native side receives the ImageFormat.YUV_420_888 constant as the
                            // format code, although the data is the same packed I420 layout.
                            onVideoCaptureFrameRecv(captureFrame, ImageFormat.YUV_420_888, width, height, strides[0], strides[1], strides[2], rorationDegree, timeStamp, nativeHandle);
                        }
                    }
                }
            }, mHandler);
            // The reader surface is the only request target and the only session output, so every
            // frame reaches onImageAvailable.
            mCaptureBuilder.addTarget(mReader.getSurface());
            // With a null handler the session callbacks use the current thread's looper, which is
            // mHandler's because this runs from onOpened.
            mCameraDevice.createCaptureSession(Arrays.asList(mReader.getSurface()), mCaptureStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quitting the looper and nulling mHandler makes the next startCapture create a fresh handler
     * thread.
     */
    public int deInitialize() {
        int ret = stopCapture();
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
        return ret;
    }

    /**
     * Stores the capture parameters for initialize_ and switchCamera, then returns 0 if the camera
     * was found and sized, else -1.
     */
    public int initialize(int width, int height, int frameRate, int cameraId) {
        mFrameRate = frameRate;
        mFrameWidth = width;
        mFrameHeight = height;
        mCameraId = cameraId;
        return initialize_();
    }
    /**
     * Receives the reused direct buffer and the handle passed to the native-pointer constructor.
     */
    public native void onVideoCaptureFrameRecv(ByteBuffer bufferY, int pixelFmt, int width, int height, int strideY, int strideU, int strideV, int rotation, long timeStamp, long nativeHandle);

    /**
     * Maps the index to a name and looks it up in the platform id list, then sizes the preview
     * from the sizes offered for SurfaceTexture output. Returns -1 if the name is absent or access
     * fails, leaving mPreviewSize unchanged.
     */
    public int initialize_() {
        mCameraName = (mCameraId == 0) ? CAMERA_BACK : CAMERA_FRONT;
        String systemType = Build.BRAND;
        ThingCameraSDKManager.Builder().getILog().i(TAG,"ThingVideoCaptureDevice::initialize mobile brand:"+systemType+" camera name:" +mCameraName);
        ThingCameraSDKManager.Builder().getILog().i(TAG,"openCamera width:"+mFrameWidth+" height:"+mFrameHeight);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.getCameraIdList();
            for (String name: manager.getCameraIdList()) {
                if (name.equals(mCameraName)) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(name);
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), mFrameWidth, mFrameHeight);
                    ThingCameraSDKManager.Builder().getILog().i(TAG,"preview Size: width:"+mPreviewSize.getWidth()+" height:"+mPreviewSize.getHeight());
                    return 0;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Without permission it asks the Activity with request code 1 and returns -1 without opening
     * anything, so the caller must call again after the grant. A 0 only means openCamera was
     * accepted; the device opens asynchronously on mHandler.
     */
    public int startCapture() {
        ThingCameraSDKManager.Builder().getILog().i(TAG,"startCapture enter");
        int ret;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = findActivity(context);
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 1);
            }
            ret = -1;
            ThingCameraSDKManager.Builder().getILog().i(TAG,"startCapture requestPermissions failed");
        } else {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                if (mHandler == null) {
                    HandlerThread handlerThread = new HandlerThread(TAG);
                    handlerThread.start();
                    mHandler = new Handler(handlerThread.getLooper());
                }
                try {
                    manager.openCamera(mCameraName, (CameraDevice.StateCallback) mDeviceStateCallback, mHandler);
                    ret = 0;
                    ThingCameraSDKManager.Builder().getILog().i(TAG,"startCapture succeeded.");
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    ret = -1;
                }
            } else {
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * Tears down in dependency order: session, then device, then reader. Null checks make repeated
     * calls harmless, and it always returns 0. The handler thread stays alive for a later
     * startCapture.
     */
    public int stopCapture() {
        ThingCameraSDKManager.Builder().getILog().i(TAG,"stopCapture.");
        if (mCameraSession != null) {
            try {
                mCameraSession.stopRepeating();
                mCameraSession.close();
                mCameraSession = null;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        if (mReader != null) {
            mReader.close();
            mReader = null;
        }

        captureFrame = null;
        return 0;
    }

    /**
     * Restarts on the other camera with the stored size and rate; capture starts only if
     * initialization found the camera, and startCapture's result is not reported.
     */
    public void switchCamera() {
        stopCapture();
        mCameraId = (mCameraId == 0 ? 1 : 0);
        if (initialize(mFrameWidth, mFrameHeight, mFrameRate, mCameraId) == 0) {
            startCapture();
        }
    }
}
