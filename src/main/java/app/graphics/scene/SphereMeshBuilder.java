/*
 * Maps a 9 by 7 grid for one ProjectedSphereSignature onto a sphere in perspective. It writes 63
 * (x, y) pairs into vertices and one ARGB color per vertex into colors. The camera fields zoom,
 * tilt, offsetX, offsetY and spin must be set before buildMesh runs. Each call overwrites both
 * arrays, and hasAlpha then reports whether any vertex ended up less than opaque.
 */
package app.graphics.scene;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class SphereMeshBuilder {
    /**
     * 126 floats hold 63 vertices as x and y, one for each of the 9 columns times 7 rows. colors
     * gets 63 entries to match.
     */
    public final float[] vertices = new float[126];
    public final int[] colors = new int[vertices.length / 2];
    public float zoom = 1.0f;
    public float tilt = 1.0f;
    public float offsetX;
    public float offsetY;
    public float spin;
    public boolean hasAlpha;

    /**
     * The parameters spinAngle and tilt widen the grid across columns and rows. alpha blends each
     * vertex between its flat placement (0) and its sphere projection (1).
     */
    public final void buildMesh(
            ProjectedSphereSignature item,
            float spinAngle,
            float tilt,
            float alpha
    ) {
        // Build a curved 9x7 grid that bulges forward, then project it with
        // the current camera and item transform.
        float zz = item.depth / this.zoom;
        // Perspective with eye distance 3.2: depth 0 gives 1, and depth 1.6 at zoom 1 gives 2. zz
        // must stay below 3.2, or the divisor reaches zero or flips sign.
        float perspective = 3.2f / (3.2f - zz);
        float scale = this.zoom * perspective;

        // Undoes the camera offset and projection scale to recover the item's unprojected
        // coordinates.
        float baseX = (item.x - this.offsetX) / scale;
        float baseY = (item.y - this.offsetY) / scale;

        float cx = this.tilt * zz - this.spin * baseY;
        float cy = this.spin * baseX;
        float cz = -this.tilt * baseX;
        float len = (float) Math.sqrt((double) (cz * cz + (cy * cy + cx * cx)));
        float axisX;
        float axisY;
        float axisZ;
        // The axis is normalised only when its length exceeds 1e-4. Otherwise it falls back to the
        // x axis, so a near-zero vector is never divided.
        if (len > 1.0E-4f) {
            axisX = cx / len;
            axisY = cy / len;
            axisZ = cz / len;
        } else {
            axisX = 1.0f;
            axisY = 0.0f;
            axisZ = 0.0f;
        }

        // Cross product of the item's position (baseX, baseY, zz) with the axis, giving a second
        // direction at right angles to both.
        float vcx = baseY * axisZ - zz * axisY;
        float vcy = zz * axisX - baseX * axisZ;
        float vcz = baseX * axisY - baseY * axisX;
        float zoomScale = this.zoom * perspective;

        float radius = item.scale;
        // Converts the item's screen radius into unprojected units, so the grid spans the same
        // screen size at any depth.
        float cubeHalf = radius / zoomScale;

        // 0.90234375 equals 1 - 0.3125², so this is the sine at the cutoff depth. At vz = 0.3125
        // the scaleFactor below comes out as exactly 1, with no jump at the threshold.
        float surfaceRadius = (float) Math.sqrt(0.90234375f);

        int stride = 9;
        int rows = 7;
        // Cleared on every call, so the flag describes only the mesh just built.
        this.hasAlpha = false;

        for (int row = 0; row < rows; ++row) {
            // The parameter tilt shadows the field used earlier for the axis. Row 0 gives
            // -0.5·tilt, row 3 gives 0 and row 6 gives +0.5·tilt.
            float rowRatio = ((float) row / 6 - 0.5f) * tilt;
            float y = rowRatio * cubeHalf;
            for (int col = 0; col < stride; ++col) {
                // Column 0 gives -0.5·spinAngle, column 4 gives 0 and column 8 gives
                // +0.5·spinAngle.
                float colRatio = ((float) col / 8 - 0.5f) * spinAngle;
                float x = colRatio * cubeHalf;
                // Normalises the local point (x, y, 1). The grid centre, where x and y are 0, gets
                // invLen 1.
                float invLen = 1.0f / (float) Math.sqrt((double) (y * y + (x * x + 1.0f)));
                float vx = (vcx * y + (axisX * x + baseX)) * invLen;
                float vy = (vcy * y + (axisY * x + baseY)) * invLen;
                float vz = invLen * (vcz * y + (axisZ * x + zz));
                // Vertices below depth 0.3125 are held at that depth and pushed outward by
                // scaleFactor, so they sit on the outline ring instead of folding behind it.
                float clampedZ = Math.max(vz, 0.3125f);
                float scaleFactor;
                if (vz < 0.3125f) {
                    float root = 1.0f - vz * vz;
                    scaleFactor = surfaceRadius / (float) Math.sqrt(root < 1.0E-4f ? 1.0E-4f : root);
                } else {
                    scaleFactor = 1.0f;
                }
                float total = scaleFactor * this.zoom * 3.2f / (3.2f - clampedZ);
                // The flat placement offsets the item centre by the grid ratios times the radius,
                // stretching only the horizontal offset by item.stretch.
                float flatX = colRatio * radius * item.stretch + item.x;
                float flatY = rowRatio * radius + item.y;
                int destIndex = row * stride + col;
                // A linear blend: alpha 0.5 puts the vertex halfway between its flat spot and its
                // projected spot.
                vertices[destIndex * 2] = (vx * total + this.offsetX - flatX) * alpha + flatX;
                vertices[destIndex * 2 + 1] = (vy * total + this.offsetY - flatY) * alpha + flatY;
                // Vertices turning away from the viewer fade out.
                int alphaByte = MathKt.roundToInt(((RangesKt.coerceIn((vz - 0.3125f) / 0.07f, 0.0f, 1.0f) - 1.0f) * alpha + 1.0f) * 255.0f);
                // With alpha 1, opacity climbs from 0 at vz 0.3125 to 255 at vz 0.3825. For
                // example, vz 0.34825 gives a ratio of 0.5, and 127.5 rounds to 128. With alpha 0
                // every vertex stays at 255.
                if (alphaByte != 255) {
                    this.hasAlpha = true;
                }
                // Packs the opacity into the top byte above white RGB. A byte of 255 yields a
                // negative int, which is normal for ARGB.
                colors[destIndex] = alphaByte << 24 | 0xffffff;
            }
        }
    }

    public SphereMeshBuilder() {
    }
}
