/*
 * Stands in for the phone's back camera under Robolectric: registers camera "0" with Robolectric's
 * camera2 shadows and the characteristics CameraX needs to bind a Preview and an ImageCapture,
 * grants the CAMERA permission and clears CameraX's process-wide provider. The shutter's picture
 * comes from ShadowImageCapture. Call install(app) before the activity starts (tests and the start).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;
import androidx.camera.lifecycle.ProcessCameraProvider;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public final class FakeBackCamera {
    private static final int JPEG_BLOB = 0x21; // the HAL format CameraX looks up for JPEG

    public static void install(Application app) {
        shutdownCameraX();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = app.getSystemService(CameraManager.class);
        try {
            if (Arrays.asList(manager.getCameraIdList()).contains("0")) return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(cc);
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        int[][] sizes = {{1920, 1080}, {1280, 720}, {640, 480}, {320, 240}, {176, 144}};
        for (int format : new int[] {JPEG_BLOB, ImageFormat.YUV_420_888, ImageFormat.PRIVATE}) {
            for (int[] wh : sizes) map.addOutputSize(format, new Size(wh[0], wh[1]));
        }
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f);
        shadowOf(manager).addCamera("0", cc);
    }

    /** Drops CameraX's process-wide provider, so no test inherits one from the test before. */
    public static void shutdownCameraX() {
        try {
            ProcessCameraProvider.shutdown().get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
