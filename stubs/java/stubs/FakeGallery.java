/*
 * Stands in for the gallery app the camera screen's "相册导入" opens with ACTION_PICK: answers the
 * activity's pending pick request with a picture file (file:// Uri). Needs Robolectric's graphics
 * mode NATIVE so that the picture holds real pixels.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity;

public final class FakeGallery {
    /** Answers the oldest pending pick with {@code image}; false when none is pending. */
    public static boolean answer(Activity activity, File image) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) return false;
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return true;
    }

    /** Writes a plain PNG picture ("图片" on white) into {@code dir} and returns it. */
    public static File picture(File dir) {
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(72f);
        new Canvas(bitmap).drawText("图片", 160f, 180f, paint);
        File file = new File(dir, "gallery_picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
