package app.wall.handlers;

import android.net.Uri;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;

import com.quatetix.wall.MainActivity;

import java.text.SimpleDateFormat;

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
            case 0: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                if (uri != null) {
                    activity.runBackgroundUpdate(new UriLoaderAction(activity, uri, 3));
                }
                return;
            }
            case 1: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                if (uri != null) {
                    activity.runBackgroundUpdate(new UriLoaderAction(activity, uri, 0));
                }
                return;
            }
            case 2: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                if (uri != null) {
                    activity.runImageUpdate(new UriLoaderAction(activity, uri, 2));
                }
                return;
            }
            case 3: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                if (uri != null) {
                    activity.runImageUpdate(new UriLoaderAction(activity, uri, 1));
                }
                return;
            }
            case 4: {
                String sessionId = activity.pendingExportSessionId;
                activity.pendingExportSessionId = null;
                if (uri != null && sessionId != null) {
                    activity.runWithProgress("Exporting backup\u2026", new ExportBackupContinuation(activity, sessionId, uri, null));
                } else if (uri != null) {
                    activity.statusMessage = "Backup target expired. Select the event and file again.";
                    FrameLayout layout = activity.panelLayout;
                    if (layout != null) {
                        activity.refreshPanel(layout);
                    }
                }
                return;
            }
            default: {
                String sessionId = activity.pendingRestoreSessionId;
                activity.pendingRestoreSessionId = null;
                if (uri != null && sessionId != null) {
                    activity.runWithProgress("Checking backup\u2026", new RestoreBackupAction(activity, sessionId, uri, null));
                } else if (uri != null) {
                    activity.statusMessage = "Backup target expired. Select the event and file again.";
                    FrameLayout layout = activity.panelLayout;
                    if (layout != null) {
                        activity.refreshPanel(layout);
                    }
                }
                return;
            }
        }
    }
}
