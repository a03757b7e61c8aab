// Stands in for android.graphics.pdf.PdfRenderer.Page under Robolectric: takes its size from
// ShadowPdfRenderer and renders the page as plain white.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private int index;
    private int[] size;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer shadow = Shadow.extract(renderer);
        this.index = index;
        this.size = shadow.pageSizes.get(index);
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return size[0];
    }

    @Implementation
    protected int getHeight() {
        return size[1];
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        // Only paints the whole bitmap white, ignoring clip, transform, mode and bitmap format;
        // Android draws the page and rejects bitmaps that are not ARGB_8888.
        destination.eraseColor(Color.WHITE);
    }

    @Implementation
    protected void close() {}

    @Implementation
    protected void finalize() {}
}
