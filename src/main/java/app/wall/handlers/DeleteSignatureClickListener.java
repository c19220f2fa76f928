/*
 * Handles a tap on a signature's delete control by asking for confirmation instead of deleting. It
 * builds a title naming the signature's index and a fixed warning, then passes both to the
 * activity's showDialog together with a ChainedTaskAction. That action holds the activity, the
 * signature and its layout; nothing is removed inside this listener.
 */
package app.wall.handlers;

import android.view.View;
import android.widget.FrameLayout;

import app.graphics.scene.SignatureManagementItem;

import com.quatetix.wall.MainActivity;

public final class DeleteSignatureClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final int signatureIndex;

    public final SignatureManagementItem signature;

    public final FrameLayout layout;

    public DeleteSignatureClickListener(MainActivity activity, int signatureIndex, SignatureManagementItem signature, FrameLayout layout) {
        this.activity = activity;
        this.signatureIndex = signatureIndex;
        this.signature = signature;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder titleBuilder = new StringBuilder();
        // For index 3 the title reads "Delete signature 3?".
        String title = titleBuilder.append("Delete signature ").append(signatureIndex).append("?").toString();
        String message = "This permanently deletes this signature from the wall. Export a backup first.";
        ChainedTaskAction deleteSignature = new ChainedTaskAction(
                this.activity,
                this.signature,
                this.layout,
                0
        );

        MainActivity activity = this.activity;
        activity.showDialog(title, message, deleteSignature);
    }
}
