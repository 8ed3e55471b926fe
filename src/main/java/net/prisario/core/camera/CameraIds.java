/*
 * Scans the cameras on each find call and records the first id facing front and the first facing
 * any other way; CameraController reads them to choose the camera to open.
 */
package net.prisario.core.camera;

import android.hardware.Camera;

/**
 * Ids of the back- and front-facing cameras, -1 where the device has none.
 */
public class CameraIds {

    public static int backId = -1;
    public static int frontId = -1;

    static void find() {
        // Reset first, so a repeated call keeps no id from before.
        backId = -1;
        frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (frontId == -1) {
                    frontId = i;
                }
            } else if (backId == -1) {
                backId = i;
            }
        }
    }
}
