/*
 * Bundles a signature bitmap with its stroke edges, and preallocates vertex and color buffers
 * sized from the stroke count. It also builds a diagonal three-color gradient spanning the bitmap.
 */
package app.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;

public final class SignatureTexture {
    public final Bitmap bitmap;
    public final ArrayList<Edge> strokes;
    public final float[] vertices;
    public final int[] colors;
    public final RectF bounds;
    public final LinearGradient gradient;

    public SignatureTexture(Bitmap bitmap, ArrayList<Edge> strokes) {
        this.bitmap = bitmap;
        this.strokes = strokes;
        // Sixteen floats per stroke hold eight (x, y) vertices, matching the eight colors per
        // stroke below. Both arrays are sized once here, so strokes added to the list afterwards
        // have no room.
        this.vertices = new float[strokes.size() * 16];
        this.colors = new int[strokes.size() * 8];
        this.bounds = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        // With null positions the three colors are spread evenly from the top-left to the
        // bottom-right of the bitmap. CLAMP repeats the edge colors outside that span.
        this.gradient = new LinearGradient(0.0f, 0.0f, this.bounds.width(), this.bounds.height(), new int[]{-12006401, -8588545, -3735564}, (float[]) null, Shader.TileMode.CLAMP);
    }
}
