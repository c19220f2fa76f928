/*
 * Confirms a restore from a dialog: the click runs a RestoreBackupCoroutine for the decoded backup
 * and its file name under the activity's busy indicator.
 */
package app.wall.handlers;

import android.content.DialogInterface;

import app.signature2.SignatureDocument;

import com.quatetix.wall.MainActivity;

public final class RestoreBackupClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final SignatureDocument backup;

    public final String fileName;

    public RestoreBackupClickListener(MainActivity activity, SignatureDocument backup, String fileName) {
        this.activity = activity;
        this.backup = backup;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        activity.runBusy("Restoring backup\u2026", new RestoreBackupCoroutine(this.backup, this.fileName, activity));
    }
}
