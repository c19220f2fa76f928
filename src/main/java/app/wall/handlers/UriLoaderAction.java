/*
 * Deferred loader for a picked Uri, run later through the activity's loadBackground or
 * loadRotatingLogo. Kinds 1 and 2 load the Uri as an image through the image store; kind 0 and any
 * other kind load it as a background through the background store. The return value is whatever
 * that store returns.
 */
package app.wall.handlers;

import android.net.Uri;

import app.graphics.scene.ImageFileStore;
import app.graphics.scene.LocalBackgroundStore;

import com.quatetix.wall.MainActivity;

import kotlin.jvm.functions.Function0;

public final class UriLoaderAction implements Function0 {

    public final int kind;

    public final MainActivity activity;

    public final Uri uri;

    public UriLoaderAction(MainActivity activity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke() {
        Uri uri = this.uri;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The stores are read through getValue here, so each one is obtained when the
                // action runs, not when it is built.
                return ((LocalBackgroundStore) activity.backgroundStore.getValue()).loadBackground(uri);
            }
            case 1: {
                return ((ImageFileStore) activity.imageStore.getValue()).loadImage(uri);
            }
            case 2: {
                return ((ImageFileStore) activity.imageStore.getValue()).loadImage(uri);
            }
            default: {
                return ((LocalBackgroundStore) activity.backgroundStore.getValue()).loadBackground(uri);
            }

        }
    }
}
