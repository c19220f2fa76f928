/*
 * Handles item clicks in the activity's choice dialogs, choosing behavior by the kind fixed at
 * construction. Kind 0 is the logo choice: item 0 opens an image picker, any other item runs
 * WallLoadTask 6 through loadRotatingLogo. Kind 1 is the background choice: item 0 opens a second
 * dialog of six preset colours, item 1 an image picker, item 2 WallLoadTask 7 through
 * loadBackground. Any other kind calls the target as a function.
 */
package app.wall.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quatetix.wall.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    public MainDialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // For kinds 0 and 1 the target has to be the MainActivity, or this cast fails.
                MainActivity activity = (MainActivity) target;
                if (which == 0) {
                    activity.launchImagePicker(activity.getLogoDocumentPicker(), activity.getLogoContentPicker());
                } else {
                    WallLoadTask task = new WallLoadTask(activity, 6);
                    activity.loadRotatingLogo((Function0) task);
                }

                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                // Item indexes other than 0, 1 and 2 do nothing.
                switch (which) {
                    case 0: {
                        // Each entry pairs a display name with a hex colour; list order is what
                        // ties a tapped row to its colour.
                        List colours = CollectionsKt.listOf(new Pair[]{new Pair("Black", "#000000"), new Pair("Midnight blue", "#191970"), new Pair("Forest green", "#228B22"), new Pair("Burgundy", "#800020"), new Pair("Slate", "#708090"), new Pair("Warm sand", "#C2B280")});
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Solid background colour");
                        // Only the names are shown; collectionSizeOrDefault just presizes the list
                        // to the six entries.
                        ArrayList<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(colours, 10));

                        Iterator iterator = colours.iterator();
                        while (iterator.hasNext()) {
                            names.add((String) ((Pair) iterator.next()).getFirst());
                        }

                        // The tapped row index is given to SolidColorSaveAction along with the
                        // whole list, so the names array and the colours list must keep the same
                        // order. Cancel has no listener and only closes the dialog.
                        builder.setItems((CharSequence[]) names.toArray(new String[0]), (choice, index) -> activity.loadBackground(new SolidColorSaveAction(activity, colours, index)))
                                .setNegativeButton("Cancel", null).show();
                        break;
                    }

                    case 1: {
                        activity.launchImagePicker(activity.getBackgroundDocumentPicker(), activity.getBackgroundContentPicker());
                        break;
                    }

                    case 2: {
                        activity.loadBackground((Function0) new WallLoadTask(activity, 7));
                    }
                }

                return;
            }
            // Any other kind needs a Function0 target, which is simply run.
            default: {
                ((Function0) target).invoke();
            }
        }
    }
}
