/*
 * Receives the Uri chosen in a document picker and routes it by the kind fixed at construction.
 * Kinds 0 and 1 load a background and kinds 2 and 3 a rotating logo, each through a
 * UriLoaderAction. Kind 4 exports a backup and any other kind restores one; both use the session
 * key the activity stored before launching the picker. A null Uri loads nothing and only clears a
 * pending key.
 */
package app.wall.handlers;

import android.net.Uri;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;

import com.quatetix.wall.MainActivity;

public final class DocumentPickerCallback implements ActivityResultCallback {

    public final int kind;

    public final MainActivity activity;

    public DocumentPickerCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        MainActivity activity = this.activity;
        int kind = this.kind;
        Uri uri = (Uri) result;

        switch (kind) {
            // Kinds 0 and 1 pass loader kinds 3 and 0, both of which UriLoaderAction sends to
            // loadBackground; kinds 2 and 3 pass 2 and 1, which load through the image store.
            case 0: {
                if (uri != null) {
                    activity.loadBackground(new UriLoaderAction(activity, uri, 3));
                }
                return;
            }
            case 1: {
                if (uri != null) {
                    activity.loadBackground(new UriLoaderAction(activity, uri, 0));
                }
                return;
            }
            case 2: {
                if (uri != null) {
                    activity.loadRotatingLogo(new UriLoaderAction(activity, uri, 2));
                }
                return;
            }
            case 3: {
                if (uri != null) {
                    activity.loadRotatingLogo(new UriLoaderAction(activity, uri, 1));
                }
                return;
            }
            case 4: {
                // The key is read and cleared before the Uri is checked, so every result, with or
                // without a file, consumes it and a later pick cannot reuse it.
                String sessionId = activity.getPendingExportKey();
                activity.setPendingExportKey(null);
                if (uri != null && sessionId != null) {
                    activity.runBusy("Exporting backup\u2026", new ExportBackupContinuation(activity, sessionId, uri));
                } else if (uri != null) {
                    activity.statusMessage = "Backup target expired. Select the event and file again.";
                    FrameLayout layout = activity.getSettingsCard();
                    if (layout != null) {
                        activity.rebuildSettings(layout);
                    }
                }
                return;
            }
            default: {
                // Same pattern for restore: the restore key is consumed first, then the picked
                // file is checked under the busy indicator by RestoreBackupAction.
                String sessionId = activity.getPendingRestoreKey();
                activity.setPendingRestoreKey(null);
                if (uri != null && sessionId != null) {
                    activity.runBusy("Checking backup\u2026", new RestoreBackupAction(activity, sessionId, uri));
                } else if (uri != null) {
                    activity.statusMessage = "Backup target expired. Select the event and file again.";
                    FrameLayout layout = activity.getSettingsCard();
                    if (layout != null) {
                        activity.rebuildSettings(layout);
                    }
                }
                return;
            }
        }
    }
}
