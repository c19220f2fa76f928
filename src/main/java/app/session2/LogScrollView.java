package app.session2;

import android.widget.ScrollView;
import android.widget.TextView;

import com.quatetix.wall.MainActivity;

import java.util.LinkedHashMap;

public final class LogScrollView extends ScrollView {
   /**
    * Insertion-ordered, so rows come back in the order they were added.
    */
   public final LinkedHashMap rows = new LinkedHashMap();
   public String title;

   public LogScrollView(MainActivity activity) {
      super(activity);
   }

   /**
    * Builds a row with opaque white text (-1 in ARGB) at 16sp but does not attach it to the view.
    */
   public static final TextView createRow(LogScrollView view, String text) {
      TextView row = new TextView(view.getContext());
      row.setText((CharSequence)text);
      row.setTextColor(-1);
      row.setTextSize(16.0F);
      return row;
   }
}
