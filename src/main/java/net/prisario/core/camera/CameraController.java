/*
 * Owns the one open Camera and the preview texture from SwitchGLSurfaceView. The constructor picks
 * a camera id and starts the view's renderer, which later hands over the texture from the GL
 * thread; startPreview, stopPreview and releaseCamera open, pause and free the camera. takePicture
 * freezes the effect and ratio settings at the shot, then decodes, turns, crops, filters and saves
 * before calling back. Exposure calls need an open camera, so startPreview must have run.
 */
package net.prisario.core.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.data.filter.FilterList;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.config.FilterConfig;
import net.prisario.config.RatioSwitcher;

/**
 * Drives the camera for CameraActivity: preview, exposure, switching sides, and pictures turned
 * upright, cropped to the ratio's window and given the effects of the preview.
 */
public class CameraController {

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private final Activity activity;
    private final SwitchGLSurfaceView glSurfaceView;
    /**
     * squareHeight and rectHeight are the heights covered in the 1:1 and 3:4 modes, which crop
     * subtracts from screenHeight.
     */
    private final int screenWidth, screenHeight, squareHeight, rectHeight;
    private Camera camera;
    private int cameraId;
    private SurfaceTexture previewTexture;
    private String picturePath;

    public CameraController(Activity activity, SwitchGLSurfaceView glSurfaceView, int screenWidth, int screenHeight,
                            int squareHeight, int rectHeight, SharedPreferences prefs) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.squareHeight = squareHeight;
        this.rectHeight = rectHeight;
        CameraIds.find();
        // The saved side defaults to front; a side the device lacks gives -1, which falls back to
        // id 0, so a device with only a back camera opens 0.
        cameraId = prefs.getBoolean("isFront", true) ? CameraIds.frontId : CameraIds.backId;
        if (cameraId < 0) {
            cameraId = 0;
        }
        // start comes last; the view then calls setPreviewTexture once its surface exists, so the
        // camera may open before the texture is there.
        glSurfaceView.start(this);
    }

    /**
     * Called by the preview once its SurfaceTexture exists, on the GL thread.
     */
    public void setPreviewTexture(final SurfaceTexture texture) {
        // The texture arrives on the GL thread; posting to the UI thread keeps camera and
        // previewTexture handled on one thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewTexture = texture;
                // A camera opened before the texture existed receives it now; if none is open yet,
                // startPreview attaches it later.
                if (camera != null) {
                    camera.stopPreview();
                    attachPreviewTexture();
                    camera.startPreview();
                }
            }
        });
    }

    private void attachPreviewTexture() {
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e("CameraController", "preview texture", e);
        }
    }

    public void startPreview() {
        // The camera is opened once; later calls, as after stopPreview, only restart the preview.
        if (camera == null) {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = getCameraInfo();
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // The front preview is mirrored, so its angle is taken the other way: a front sensor
            // at 270 gives 90, while a back sensor at 90 stays 90.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            if (previewTexture != null) {
                attachPreviewTexture();
            }
        }
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasCamera(int id) {
        return id >= 0 && id < Camera.getNumberOfCameras();
    }

    /**
     * Only one camera is open at a time, so the current one is released before the new id opens;
     * the id is not range-checked here, hasCamera does that.
     */
    public void switchCamera(int id) {
        releaseCamera();
        cameraId = id;
        startPreview();
    }

    /**
     * These three throw NullPointerException when no camera is open; setExposure reads and writes
     * the whole parameter set.
     */
    public int getMaxExposure() {
        return camera.getParameters().getMaxExposureCompensation();
    }

    public int getMinExposure() {
        return camera.getParameters().getMinExposureCompensation();
    }

    public void setExposure(int value) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setExposureCompensation(value);
        camera.setParameters(parameters);
    }

    public void updateFilter() {
        // Blur off goes to setEffect as level -1, which turns into no blur.
        glSurfaceView.setEffect(FilterConfig.getFilterType(), FilterConfig.isVignette(),
                FilterConfig.isLensBlur() ? FilterConfig.getLensBlurLevel() : -1);
    }

    public void setPicturePath(String path) {
        picturePath = path;
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public void takePicture(final PictureCallback callback, final boolean isFront) {
        // The effects, the ratio and the device's turn are those at the time of the shot.
        final int filterType = FilterConfig.getFilterType();
        final boolean vignette = FilterConfig.isVignette();
        final int blurLevel = FilterConfig.isLensBlur() ? FilterConfig.getLensBlurLevel() : -1;
        final int mode = RatioSwitcher.mode;
        int sensor = getCameraInfo().orientation;
        // Sensor angle and device turn add for the back camera and subtract for the mirrored front
        // one: back at 90 with the device at 0 gives 90; front at 270 with the device at 90 gives
        // 180.
        final int rotation = isFront ? (sensor - CameraActivity.orientation + 360) % 360
                : (sensor + CameraActivity.orientation) % 360;
        final String path = picturePath;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview after a shot, so it is restarted before the slow
                // work below.
                camera.startPreview();
                // Cropping follows the turn because crop's ratio is for the upright screen.
                Bitmap bitmap = crop(turn(BitmapFactory.decodeByteArray(data, 0, data.length), rotation, isFront), mode);
                bitmap = applyEffects(bitmap, filterType, vignette, blurLevel);
                // With no path nothing is written; a failed write is only logged, and the callback
                // still receives the picture.
                if (path != null) {
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (IOException e) {
                        Log.e("CameraController", "save " + path, e);
                    }
                }
                callback.onPictureTaken(bitmap);
            }
        });
    }

    /**
     * createBitmap takes the transformed bounds, so the rotation needs no translation; the mirror
     * flips the already turned picture about its vertical axis.
     */
    private static Bitmap turn(Bitmap bitmap, int rotation, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) {
            // The front camera's picture is mirrored like its preview.
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Crops, centred, to the window that CameraActivity's covers leave in this ratio mode.
     */
    private Bitmap crop(Bitmap bitmap, int mode) {
        if (mode == 0) {
            return bitmap;
        }
        // On a 1080 × 1920 screen with 480 covered in 3:4, the ratio is 1080 / 1440 = 0.75 and a
        // 3000 × 4000 picture stays whole; with 840 covered in 1:1 the ratio is 1, so h becomes
        // 3000 and the crop starts 500 down.
        float ratio = (float) screenWidth / (screenHeight - (mode == 1 ? rectHeight : squareHeight));
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // A picture wider than the ratio loses width, otherwise it loses height; either way the
        // window is centred.
        if (w > h * ratio) {
            w = Math.round(h * ratio);
        } else {
            h = Math.round(w / ratio);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /**
     * The preview's effects (SwitchGLSurfaceView's shader) on a picture: lens blur around a sharp
     * centre, then the filter's colour matrix, then the vignette.
     */
    private static Bitmap applyEffects(Bitmap source, int filterType, boolean vignette, int blurLevel) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(FilterList.getColorMatrix(filterType)));
        if (blurLevel >= 0) {
            // Halving 3 times (low) or 4 times (high), then scaling back, blurs the picture.
            Bitmap small = source;
            // Level 0 halves 3 times to 1/8 and level 1 four times to 1/16: a 3000-wide picture
            // goes 1500, 750, 375; Math.max keeps each side at least 1.
            for (int i = 0; i < blurLevel + 3; i++) {
                small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
                        Math.max(1, small.getHeight() / 2), true);
            }
            canvas.drawBitmap(small, null, new Rect(0, 0, w, h), paint);
            // The same paint, colour filter included, fills a centred oval half the width and
            // height with the sharp source; the shader places source pixels at their own positions
            // because out has the source's size.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawOval(new RectF(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f), paint);
        } else {
            canvas.drawBitmap(source, 0, 0, paint);
        }
        if (vignette) {
            // Transparent out to 0.4 / 0.75 of the 0.75 × w radius, that is 0.4 × w, then shading
            // to black at 0.75 × w, the distances the preview's shader uses for its vignette.
            RadialGradient gradient = new RadialGradient(w / 2f, h / 2f, w * 0.75f,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK}, new float[]{0, 0.4f / 0.75f, 1},
                    Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Scaling y by h / w about the centre turns the circle into an ellipse of the
            // picture's shape, as the shader measures distance in 0..1 on each axis.
            matrix.setScale(1, (float) h / w, w / 2f, h / 2f);
            gradient.setLocalMatrix(matrix);
            Paint shade = new Paint();
            shade.setShader(gradient);
            canvas.drawRect(0, 0, w, h, shade);
        }
        return out;
    }
}
