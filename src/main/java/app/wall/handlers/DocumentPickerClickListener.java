/*
 * Starts a backup export or restore for a backup target when tapped. It selects the target's
 * session, stores the session id as the activity's pending export or restore key, then launches
 * the matching picker. DocumentPickerCallback later reads and clears that key when the picker
 * returns. Any exception, including a null target, becomes a status message on the settings card
 * instead of propagating.
 */
package app.wall.handlers;

import android.view.View;

import app.signature2.WallBackupTarget;

import com.quatetix.wall.MainActivity;

public final class DocumentPickerClickListener implements View.OnClickListener {

    public final WallBackupTarget signature;

    public final MainActivity activity;

    public final int mode;

    public DocumentPickerClickListener(WallBackupTarget signature, MainActivity activity, int mode) {
        this.signature = signature;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        WallBackupTarget signature = this.signature;
        MainActivity activity = this.activity;
        int mode = this.mode;

        try {
            if (signature != null) {
                String sessionId = signature.sessionIdOrDefault();
                activity.selectSession(sessionId);
                // Mode 0 exports a backup, any other mode picks a backup to restore.
                if (mode == 0) {
                    // The key has to be stored before launching, because the result callback looks
                    // it up.
                    activity.setPendingExportKey(sessionId);
                    StringBuilder fileNameBuilder = new StringBuilder("signature-wall-");
                    // Suggested file name: session abc at time 42 gives
                    // signature-wall-abc-42.json.
                    String name = fileNameBuilder.append(sessionId).append("-").append(System.currentTimeMillis()).append(".json").toString();
                    activity.getBackupExportPicker().launch(name);
                } else {
                    activity.setPendingRestoreKey(sessionId);
                    // JSON, plain text and generic binary types are all accepted, so a backup
                    // saved under any of them can still be chosen.
                    activity.getBackupRestorePicker().launch(new String[]{"application/json", "text/plain", "application/octet-stream"});
                }

                return;
            } else {
                // A null target is turned into an exception so the catch below reports it like any
                // other failure.
                throw new IllegalArgumentException("Required value was null.");
            }
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            // Some exceptions carry no message; the fallback keeps the status readable.
            if (message == null) {
                message = "Please try again";
            }

            activity.statusMessage = "Document picker unavailable: " + message;
            if (activity.getSettingsCard() != null) {
                activity.rebuildSettings(activity.getSettingsCard());
            }
        }
    }
}
