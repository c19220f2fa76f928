package app.wall.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quatetix.wall.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
                MainActivity activity = (MainActivity) target;
                if (which == 0) {
                    activity.launchPicker(activity.imagePickerLauncher, activity.imagePickerRequest);
                } else {
                    SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                    WallLoadTask task = new WallLoadTask(activity, 6);
                    activity.runImageUpdate(task);
                }

                return;
            }
            case 1: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                MainActivity activity = (MainActivity) target;
                switch (which) {
                    case 0: {
                        List colours = F2.m_2.X(new E2.i_2[]{new E2.i_2("Black", ""), new E2.i_2("Midnight blue", ""), new E2.i_2("Forest green", ""), new E2.i_2("Burgundy", ""), new E2.i_2("Slate", ""), new E2.i_2("Warm sand", "")});
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Solid background colour");
                        ArrayList<String> names = new ArrayList<>(F2.n_2.b0(colours, 10));

                        Iterator iterator = colours.iterator();
                        while (iterator.hasNext()) {
                            names.add((String) ((E2.i_2) iterator.next()).a);
                        }

                        builder.setItems((CharSequence[]) names.toArray(new String[0]), new ColourChoiceClickListener(activity, colours, 1))
                                .setNegativeButton("Cancel", null).show();
                        break;
                    }

                    case 1: {
                        activity.launchPicker(activity.backgroundPickerLauncher, activity.backgroundPickerRequest);
                        break;
                    }

                    case 2: {
                        activity.runBackgroundUpdate(new WallLoadTask(activity, 7));
                    }
                }

                return;
            }
            default: {
                SimpleDateFormat dateFormat = MainActivity.DATE_FORMAT;
                ((Function0) target).invoke();
            }
        }
    }
}
