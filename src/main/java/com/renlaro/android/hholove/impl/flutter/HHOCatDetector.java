/*
 * Runs an on-device object detector for camera frames, using a TensorFlow Lite model read from the
 * app's assets. A single shared instance keeps one interpreter. The interpreter is built lazily by
 * trying GPU, NNAPI, XNNPACK and plain CPU in turn, and configureInput then records the model's
 * input size and whether pixels must be scaled to 0..1. Preloading, warmup and detection requests
 * are queued on one single-thread executor, so those tasks run one after another. Frames arrive as
 * NV21 bytes and are resampled into a float RGB buffer, and the model output is decoded into
 * labelled boxes in source-frame pixels, filtered by score and by per-label non-maximum
 * suppression.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.SystemClock;

import app.mapper.ResultMapper;

import com.elvishew.xlog.XLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.Tensor;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.nnapi.NnApiDelegate;


public class HHOCatDetector {
   /**
    * Default labels, indexed by the class id decoded from the output channels that follow the four
    * box values; ids past the end get a generated name instead.
    */
   public static final String[] classNames;
   /**
    * Process-wide singleton, created only through getInstance.
    */
   public static HHOCatDetector instance;
   public final Context context;
   /**
    * One worker thread, so preload and detection tasks queued here run one at a time in submission
    * order.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
   /**
    * Guards preloadAsync so the preload task is queued at most once per instance.
    */
   public final AtomicBoolean preloadStarted = new AtomicBoolean(false);
   /**
    * Guards warmup so the dummy inference runs at most once per instance, even if a later call
    * passes another interpreter.
    */
   public final AtomicBoolean warmedUp = new AtomicBoolean(false);
   /**
    * Set by getOrCreateInterpreter once a backend loads; null until then.
    */
   public volatile Interpreter interpreter;
   public volatile String backend = "cpu";
   /**
    * Model input size; these defaults hold until configureInput reads the input tensor shape,
    * where index 1 is height and index 2 is width.
    */
   public volatile int modelWidth = 640;
   public volatile int modelHeight = 384;
   /**
    * When true, convertNv21ToBuffer multiplies RGB values by 1/255; configureInput clears it for
    * 8-bit inputs whose quantization scale is already 1/255.
    */
   public volatile boolean normalizeInput = true;
   /**
    * Minimum best-class score a box needs to survive decodeDetections; a score equal to it is
    * kept.
    */
   public volatile float scoreThreshold = 0.6F;
   /**
    * Overlap ratio above which a lower-ranked box with the same label is dropped during
    * suppression.
    */
   public volatile float iouThreshold = 0.3F;
   public volatile String[] labels;
   public volatile boolean modelReady = false;


   static {
      classNames = new String[]{"cat", "dog", "person"};
   }

   public HHOCatDetector(Context context) {
      super();
      // labels starts out as the shared classNames array itself, not a copy.
      this.labels = classNames;
      this.context = context;
   }

   /**
    * Synchronized so concurrent first callers get one instance; only the first caller's context is
    * used, and its application context is stored so a short-lived Activity is not held.
    */
   public static synchronized HHOCatDetector getInstance(Context context) {
      if (instance == null) {
         instance = new HHOCatDetector(context.getApplicationContext());
      }

      return instance;
   }

   /**
    * Memory-maps the model read-only. The descriptor's start offset and declared length are needed
    * because the asset is a slice inside the APK file, and openFd succeeds only for assets stored
    * uncompressed.
    */
   public static MappedByteBuffer loadModelBuffer(Context context) throws IOException {
      AssetFileDescriptor afd = context.getAssets().openFd("CatDetector.tflite");

      try (FileInputStream fis = new FileInputStream(afd.getFileDescriptor());
           FileChannel channel = fis.getChannel()) {
         long start = afd.getStartOffset();
         long length = afd.getDeclaredLength();
         return channel.map(FileChannel.MapMode.READ_ONLY, start, length);
      }
   }

   /**
    * Reads one value from batch 0 of a [1][a][b] output, hiding whether it is laid out as
    * [1][channels][anchors] or [1][anchors][channels].
    */
   public static float valueAt(float[][][] output, boolean channelsFirst, int channel, int anchor) {
      return channelsFirst ? output[0][channel][anchor] : output[0][anchor][channel];
   }

   /**
    * Returns null instead of throwing when the GPU delegate or the interpreter cannot be built,
    * and closes any delegate already created so its native resources are released; the caller then
    * moves on to the next backend.
    */
   public static Interpreter createGpuInterpreter(MappedByteBuffer modelBuffer) {
      GpuDelegate gpuDelegate = null;

      try {
         gpuDelegate = new GpuDelegate();
         Interpreter.Options options = new Interpreter.Options();
         options.addDelegate(gpuDelegate);
         options.setNumThreads(4);
         return new Interpreter(modelBuffer, options);
      } catch (Throwable ex) {
         XLog.w("[PetDetect.realtime.engine] GPU delegate failed: " + ex.getMessage());
         if (gpuDelegate != null) {
            try {
               gpuDelegate.close();
            } catch (Throwable ignored) {
            }
         }

         return null;
      }
   }

   /**
    * Same pattern as the GPU path: any failure is logged, the delegate is closed and null tells
    * the caller to try the next backend.
    */
   public static Interpreter createNnapiInterpreter(MappedByteBuffer modelBuffer) {
      NnApiDelegate nnApiDelegate = null;

      try {
         nnApiDelegate = new NnApiDelegate();
         Interpreter.Options options = new Interpreter.Options();
         options.addDelegate(nnApiDelegate);
         options.setNumThreads(4);
         return new Interpreter(modelBuffer, options);
      } catch (Throwable ex) {
         XLog.w("[PetDetect.realtime.engine] NNAPI delegate failed: " + ex.getMessage());
         if (nnApiDelegate != null) {
            try {
               nnApiDelegate.close();
            } catch (Throwable ignored) {
            }
         }

         return null;
      }
   }

   /**
    * Non-positive frame sizes get an immediate callback on the caller's thread with an empty list
    * and zero latency; valid frames are queued as a DetectTask behind any earlier preload or
    * detection.
    */
   public final void detectAsync(byte[] nv21, int frameWidth, int frameHeight, HHOCatDetector.DetectCallback callback) {
      if (frameWidth > 0 && frameHeight > 0) {
         DetectTask task = new DetectTask(this, callback, nv21, frameWidth, frameHeight);
         this.executor.execute(task);
      } else {
         callback.onResult(Collections.emptyList(), 0L);
      }
   }

   /**
    * Synchronized so two threads cannot build two interpreters; the first backend that loads is
    * cached, and every later call returns it. Returns null when the asset cannot be read or every
    * backend fails, and a failure is not cached, so the next call tries again.
    */
   public final synchronized Interpreter getOrCreateInterpreter() {
      if (this.interpreter != null) {
         return this.interpreter;
      } else {
         // Load start time, passed on so configureInput can log the total load time.
         long rs = SystemClock.elapsedRealtime();

         MappedByteBuffer modelBuffer;
         try {
            modelBuffer = loadModelBuffer(this.context);
         } catch (IOException ex) {
            long loadMs = SystemClock.elapsedRealtime() - rs;
            XLog.e("[PetDetect.realtime.engine] model not found in assets: CatDetector.tflite loadMs=" + loadMs);
            return null;
         }

         // Backends are tried in order: GPU, NNAPI, XNNPACK, plain CPU
         Interpreter gpuInterpreter = createGpuInterpreter(modelBuffer);
         if (gpuInterpreter != null) {
            this.interpreter = gpuInterpreter;
            this.backend = "gpu";
            this.configureInput(this.interpreter, rs);
            return this.interpreter;
         } else {
            // NNAPI is tried only from API level 27 up; older devices go straight to XNNPACK.
            if (Build.VERSION.SDK_INT >= 27) {
               Interpreter nnapiInterpreter = createNnapiInterpreter(modelBuffer);
               if (nnapiInterpreter != null) {
                  this.interpreter = nnapiInterpreter;
                  this.backend = "nnapi";
                  this.configureInput(this.interpreter, rs);
                  return this.interpreter;
               }
            }

            Interpreter xnnpackInterpreter = null;

            try {
               Interpreter.Options xnnOptions = new Interpreter.Options();
               xnnOptions.setUseXNNPACK(true);
               xnnOptions.setNumThreads(4);
               xnnpackInterpreter = new Interpreter(modelBuffer, xnnOptions);
            } catch (Throwable ex) {
               XLog.w("[PetDetect.realtime.engine] XNNPACK failed: " + ex.getMessage());
            }

            if (xnnpackInterpreter != null) {
               this.interpreter = xnnpackInterpreter;
               this.backend = "xnnpack";
               this.configureInput(this.interpreter, rs);
               return this.interpreter;
            } else {
               Interpreter cpuInterpreter = null;

               try {
                  Interpreter.Options cpuOptions = new Interpreter.Options();
                  cpuOptions.setNumThreads(4);
                  cpuInterpreter = new Interpreter(modelBuffer, cpuOptions);
               } catch (Throwable ex) {
                  XLog.e("[PetDetect.realtime.engine] CPU fallback failed: " + ex.getMessage());
               }

               if (cpuInterpreter != null) {
                  this.interpreter = cpuInterpreter;
                  this.backend = "cpu";
                  this.configureInput(this.interpreter, rs);
                  return this.interpreter;
               } else {
                  long failMs = SystemClock.elapsedRealtime() - rs;
                  XLog.e("[PetDetect.realtime.engine] all delegate init failed loadMs=" + failMs);
                  return null;
               }
            }
         }
      }
   }

   /**
    * Must run after the interpreter is chosen and before any frame is converted, because
    * convertNv21ToBuffer reads modelWidth, modelHeight and normalizeInput. The input is taken as
    * [1, height, width, channels]; with fewer than four dimensions the 640x384 defaults stay.
    */
   public final void configureInput(Interpreter loadedInterpreter, long loadStartedMs) {
      Tensor input = loadedInterpreter.getInputTensor(0);
      int[] shape = input.shape();
      if (shape.length >= 4) {
         this.modelHeight = shape[1];
         this.modelWidth = shape[2];
      }

      DataType dtype = input.dataType();
      // Float inputs always get normalized; only 8-bit quantized inputs can skip it.
      if (dtype == DataType.UINT8 || dtype == DataType.INT8) {
         float scale = input.quantizationParams().getScale();
         // A scale of 1/255 means the model already maps raw pixel values itself
         boolean builtinDequantized = Math.abs(scale - 0.003921569F) < 1.0E-5F;
         this.normalizeInput = !builtinDequantized;
         XLog.d("[PetDetect.realtime.engine] quantized input dtype=" + dtype + " qScale=" + scale + " builtinDequant=" + builtinDequantized);
      } else {
         this.normalizeInput = true;
      }

      long loadMs = SystemClock.elapsedRealtime() - loadStartedMs;
      XLog.d("[PetDetect.realtime.engine] model input size: " + this.modelWidth + "x" + this.modelHeight + " shape=" + Arrays.toString(shape) + " dtype=" + input.dataType() + " normalize=" + this.normalizeInput + " backend=" + this.backend + " loadMs=" + loadMs);
   }

   /**
    * Decodes one [1, a, b] output into boxes in source-frame pixels. The smaller of a and b is the
    * channel count: cx, cy, w, h, then one score or one score per class. Example: shape [1, 7,
    * 5040] gives channelsFirst true, 7 channels, 5040 anchors and three class scores. Fewer than
    * five channels or no anchors gives an empty list.
    */
   public final List<HHODetectionResult> decodeDetections(float[][][] output, int[] detectShape, int sourceWidth, int sourceHeight) {
      int dim1 = detectShape[1];
      int dim2 = detectShape[2];
      boolean channelsFirst = dim1 <= dim2;
      int channels = channelsFirst ? dim1 : dim2;
      int anchors = channelsFirst ? dim2 : dim1;
      if (channels >= 5 && anchors > 0) {
         // Model-to-source scale factors; e.g. a 1280x720 frame with a 640x384 model gives scaleX
         // 2.0 and scaleY 1.875.
         float scaleX = (float)sourceWidth / (float)this.modelWidth;
         float scaleY = (float)sourceHeight / (float)this.modelHeight;
         // Only the first 200 anchors are sampled when deciding whether box values are normalized,
         // which keeps the check cheap.
         int maxProbe = Math.min(anchors, 200);
         float maxAbs = 0.0F;

         for(int i = 0; i < maxProbe; ++i) {
            maxAbs = Math.max(maxAbs, Math.max(Math.max(Math.abs(valueAt(output, channelsFirst, 0, i)), Math.abs(valueAt(output, channelsFirst, 1, i))), Math.max(Math.abs(valueAt(output, channelsFirst, 2, i)), Math.abs(valueAt(output, channelsFirst, 3, i)))));
         }

         // Small box values mean coordinates are relative to the model input size
         boolean normalizedCoords = maxAbs <= 2.0F;
         List<HHODetectionResult> raw = new ArrayList<>();

         for(int anchor = 0; anchor < anchors; ++anchor) {
            float cx = valueAt(output, channelsFirst, 0, anchor);
            float cy = valueAt(output, channelsFirst, 1, anchor);
            float w = valueAt(output, channelsFirst, 2, anchor);
            float h = valueAt(output, channelsFirst, 3, anchor);
            // With exactly five channels the fifth value is the score, and the class stays 0.
            float bestScore = valueAt(output, channelsFirst, 4, anchor);
            int bestClass = 0;
            if (channels > 5) {
               // Starts at the lowest float, so the first class score always wins the first
               // comparison; ties keep the lower class index.
               bestScore = -3.4028235E38F;

               for(int ci = 4; ci < channels; ++ci) {
                  float score = valueAt(output, channelsFirst, ci, anchor);
                  if (score > bestScore) {
                     bestClass = ci - 4;
                     bestScore = score;
                  }
               }
            }

            if (!(bestScore < this.scoreThreshold)) {
               // Normalized values are first scaled up to model pixels, so both cases share the
               // conversion to source pixels below.
               if (normalizedCoords) {
                  cx *= (float)this.modelWidth;
               }

               if (normalizedCoords) {
                  cy *= (float)this.modelHeight;
               }

               if (normalizedCoords) {
                  w *= (float)this.modelWidth;
               }

               if (normalizedCoords) {
                  h *= (float)this.modelHeight;
               }

               float bw = w * scaleX;
               float bh = h * scaleY;
               // Converts centre and size to a top-left corner in source pixels; e.g. cx 320, w
               // 100 and scaleX 2 give left 540 and bw 200.
               float left = (cx - w / 2.0F) * scaleX;
               float top = (cy - h / 2.0F) * scaleY;
               // Clamped to the frame; xmax and ymax are computed from the unclamped left and top
               // plus the full size.
               float xmin = Math.max(0.0F, left);
               float ymin = Math.max(0.0F, top);
               float xmax = Math.min((float)sourceWidth, left + bw);
               float ymax = Math.min((float)sourceHeight, top + bh);
               float width = xmax - xmin;
               float height = ymax - ymin;
               // Drops boxes that are empty after clamping or keep under 10% of their area inside
               // the frame; e.g. a 200x100 box (20000) needs at least 2000 square pixels visible.
               if (!(width <= 0.0F) && !(height <= 0.0F) && !(width * height < bw * bh * 0.1F)) {
                  // Class ids outside labels get a name that ResultMapper builds from the id and
                  // "class_".
                  String label = bestClass >= 0 && bestClass < this.labels.length ? this.labels[bestClass] : ResultMapper.concatInt(bestClass, "class_");
                  raw.add(new HHODetectionResult(label, bestScore, xmin, ymin, width, height));
               }
            }
         }

         // Read once, so a change to iouThreshold from another thread cannot alter one decode
         // partway through.
         float nmsThreshold = this.iouThreshold;
         if (raw.isEmpty()) {
            return Collections.emptyList();
         }

         // Non-maximum suppression, done separately for each label
         Map<String, List<HHODetectionResult>> byLabel = new HashMap<>();
         // Groups boxes by label string, so overlapping boxes with different labels never suppress
         // each other.
         for (HHODetectionResult result : raw) {
            List<HHODetectionResult> group = byLabel.get(result.className);
            if (group == null) {
               group = new ArrayList<>();
               byLabel.put(result.className, group);
            }
            group.add(result);
         }

         List<HHODetectionResult> kept = new ArrayList<>();
         for (List<HHODetectionResult> group : byLabel.values()) {
            List<HHODetectionResult> selected;
            if (group.isEmpty()) {
               selected = Collections.emptyList();
            } else {
               List<HHODetectionResult> candidates = new ArrayList<>(group);
               candidates.sort(new androidx.media3.datasource.cache.ConfidenceDescendingComparator(6));
               selected = new ArrayList<>();
               // Greedy suppression: each pass keeps the head of the sorted list and removes every
               // remaining box that overlaps it by more than nmsThreshold.
               while (!candidates.isEmpty()) {
                  HHODetectionResult best = candidates.remove(0);
                  selected.add(best);
                  // Walks backwards so remove(idx) does not shift indices still to be visited.
                  for (int idx = candidates.size() - 1; idx >= 0; --idx) {
                     HHODetectionResult other = candidates.get(idx);
                     float interLeft = Math.max(best.x, other.x);
                     float interTop = Math.max(best.y, other.y);
                     float interRight = Math.min(best.x + best.width, other.x + other.width);
                     float interBottom = Math.min(best.y + best.height, other.y + other.height);
                     float interWidth = interRight - interLeft;
                     float interHeight = interBottom - interTop;
                     float iou;
                     if (!(interWidth <= 0.0F) && !(interHeight <= 0.0F)) {
                        float interArea = interWidth * interHeight;
                        // Union is both areas minus the overlap; e.g. two 10x10 boxes offset by 5
                        // in x overlap 5x10 = 50, union 150, IoU 0.33, which exceeds 0.3 and drops
                        // the second box.
                        float unionArea = other.width * other.height + best.width * best.height - interArea;
                        if (!(unionArea <= 0.0F)) {
                           iou = interArea / unionArea;
                        } else {
                           iou = 0.0F;
                        }
                     } else {
                        iou = 0.0F;
                     }

                     if (iou > nmsThreshold) {
                        candidates.remove(idx);
                     }
                  }
               }
            }

            kept.addAll(selected);
         }

         // Boxes come out grouped by label in HashMap iteration order, so the list has no overall
         // score order.
         return kept;
      } else {
         return Collections.emptyList();
      }
   }

   /**
    * Queues the preload once per instance; later calls do nothing, even if that preload failed.
    */
   public final void preloadAsync() {
      if (this.preloadStarted.compareAndSet(false, true)) {
         this.executor.execute(() -> preload(null));
      }

   }

   /**
    * Resamples an NV21 frame, nearest-neighbour, into outputWidth x outputHeight float RGB pixels
    * of 12 bytes each. NV21 is a full-size Y plane followed by interleaved V,U bytes at half
    * resolution in both directions, so the data must hold at least width*height*3/2 bytes.
    */
   public final ByteBuffer convertNv21ToBuffer(byte[] data, int orientedWidth, int orientedHeight, int outputWidth, int outputHeight) {
      int ySize = orientedWidth * orientedHeight;
      int uvSize = ySize / 2;
      if (data.length < ySize + uvSize) {
         throw new IllegalArgumentException("Invalid NV21 buffer size");
      } else {
         ByteBuffer buffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 3 * 4);
         // Native byte order, because the interpreter reads the direct buffer as raw floats.
         buffer.order(ByteOrder.nativeOrder());
         float scale = this.normalizeInput ? 0.003921569F : 1.0F;

         for(int y = 0; y < outputHeight; ++y) {
            // Nearest source row; e.g. 720 source rows and 384 output rows map y=100 to row 187.
            int srcY = y * orientedHeight / outputHeight;
            // One chroma row serves two luma rows and holds orientedWidth bytes of V,U pairs.
            int uvRow = srcY >> 1;
            int uvRowStart = ySize + uvRow * orientedWidth;
            int ySrcRow = srcY * orientedWidth;

            for(int x = 0; x < outputWidth; ++x) {
               int srcX = x * orientedWidth / outputWidth;
               // Clearing the low bit aligns to the V byte of the V,U pair that two neighbouring
               // pixels share.
               int uvCol = srcX & -2;
               int uvIndex = uvRowStart + uvCol;
               int yy = data[ySrcRow + srcX] & 255;
               int v = data[uvIndex] & 255;
               int u = data[uvIndex + 1] & 255;
               // Video-range offsets: luma starts at 16, and chroma is centred on 128.
               int c = yy - 16;
               int d = u - 128;
               int e = v - 128;
               if (c < 0) {
                  c = 0;
               }

               // Integer YUV to RGB conversion
               int c298 = 298 * c;
               // BT.601 coefficients in 8.8 fixed point, with +128 for rounding before the shift;
               // e.g. Y=235 and U=V=128 give c=219 and r=g=b=(65262+128)>>8=255.
               int r = c298 + 409 * e + 128 >> 8;
               int g = c298 - 100 * d - 208 * e + 128 >> 8;
               int b = c298 + 516 * d + 128 >> 8;
               // Saturated colours can fall outside 0..255, so each channel is clamped.
               if (r < 0) {
                  r = 0;
               } else if (r > 255) {
                  r = 255;
               }

               if (g < 0) {
                  g = 0;
               } else if (g > 255) {
                  g = 255;
               }

               if (b < 0) {
                  b = 0;
               } else if (b > 255) {
                  b = 255;
               }

               // Written as R, G, B per pixel, row by row, matching the NHWC input; the buffer is
               // then rewound so the reader starts at the first float.
               buffer.putFloat((float)r * scale);
               buffer.putFloat((float)g * scale);
               buffer.putFloat((float)b * scale);
            }
         }

         ((Buffer) buffer).rewind();
         return buffer;
      }
   }

   /**
    * Loads the interpreter and warms it up, then reports through postTask if one is given: a null
    * message and true on success, otherwise an error text and false. Every failure is caught and
    * logged, never thrown.
    */
   public final void preload(HHOCatDetector.PreloadCallback postTask) {
      long taskStartedMs = SystemClock.elapsedRealtime();

      try {
         Interpreter loaded = this.getOrCreateInterpreter();
         if (loaded == null) {
            long taskMs = SystemClock.elapsedRealtime() - taskStartedMs;
            XLog.e("[PetDetect.realtime.engine] preload model failed preloadTaskMs=" + taskMs + " err=interpreter unavailable");
            if (postTask != null) {
               postTask.onPreloadResult("interpreter unavailable", false);
            }

            return;
         }

         // warmup catches its own errors, so a failed warmup still reports success here.
         this.warmup(loaded);
         long taskMs = SystemClock.elapsedRealtime() - taskStartedMs;
         XLog.d("[PetDetect.realtime.engine] TFLite model ready, backend=" + this.backend + " preloadTaskMs=" + taskMs);
         if (postTask != null) {
            postTask.onPreloadResult(null, true);
         }
      } catch (Throwable ex) {
         long ms = SystemClock.elapsedRealtime() - taskStartedMs;
         String error = ex.getMessage() == null ? "unknown" : ex.getMessage();
         XLog.e("[PetDetect.realtime.engine] preload model failed preloadTaskMs=" + ms + " err=" + error);
         if (postTask != null) {
            postTask.onPreloadResult(error, false);
         }
      }

   }

   /**
    * Runs one inference on an all-zero input so the backend's first-run setup cost is paid before
    * real frames arrive. Only 3-D output shapes are run, matching decodeDetections; the flag is
    * set before the attempt, so a failure is not retried.
    */
   public final void warmup(Interpreter warmupInterpreter) {
      if (this.warmedUp.compareAndSet(false, true)) {
         long warmupStartedMs = SystemClock.elapsedRealtime();

         try {
            Tensor input = warmupInterpreter.getInputTensor(0);
            // Sized from the tensor's byte count, so it fits float and quantized inputs alike.
            ByteBuffer dummyInput = ByteBuffer.allocateDirect(input.numBytes());
            dummyInput.order(ByteOrder.nativeOrder());

            while(dummyInput.hasRemaining()) {
               dummyInput.put((byte)0);
            }

            ((Buffer) dummyInput).rewind();
            int[] outputShape = warmupInterpreter.getOutputTensor(0).shape();
            if (outputShape.length == 3) {
               // The output array is sized from the tensor's own shape so run can copy into it.
               float[][][] dummyOutput = (float[][][])Array.newInstance(Float.TYPE, outputShape[0], outputShape[1], outputShape[2]);
               warmupInterpreter.run(dummyInput, dummyOutput);
               long warmupMs = SystemClock.elapsedRealtime() - warmupStartedMs;
               XLog.d("[PetDetect.realtime.engine] warmup OK backend=" + this.backend + " inputBytes=" + input.numBytes() + " warmupMs=" + warmupMs);
            } else {
               long warmupMs = SystemClock.elapsedRealtime() - warmupStartedMs;
               XLog.w("[PetDetect.realtime.engine] warmup skipped: unexpected output shape=" + Arrays.toString(outputShape) + " warmupMs=" + warmupMs);
            }
         } catch (Throwable ex) {
            long warmupMs = SystemClock.elapsedRealtime() - warmupStartedMs;
            XLog.w("[PetDetect.realtime.engine] warmup failed backend=" + this.backend + " warmupMs=" + warmupMs + " err=" + ex.getMessage());
         }

      }
   }

   /**
    * The early-exit path in detectAsync passes an empty list and a latency of 0.
    */
   public interface DetectCallback {
      void onResult(List<HHODetectionResult> results, long latencyMs);
   }

   /**
    * message is null on success and holds the error text on failure.
    */
   public interface PreloadCallback {
      void onPreloadResult(String message, boolean success);
   }
}
