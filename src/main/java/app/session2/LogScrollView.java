/*
 * Builds a scrolling registration form from a SessionConfig: a title row, one labelled input for
 * each field not marked hidden, sorted by order, optional notice and message rows, and a Continue
 * button. Each show call tears down the previous form and builds a new one, keeping the inputs in
 * rows keyed by field id. The id of the field with focus is kept across these rebuilds, so the
 * matching new input asks for focus again once the form is in place.
 */
package app.session2;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.wall.handlers.WallClickListener;
import com.quatetix.wall.MainActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LogScrollView extends ScrollView {
   /**
    * Maps each shown field id to its EditText in display order; show clears and refills it, and
    * uses it to restore focus.
    */
   public final LinkedHashMap rows = new LinkedHashMap();
   public String title;
   /** The id of the field that had focus, so a rebuilt form keeps it. */
   public String focused;

   public LogScrollView(MainActivity activity) {
      super(activity);
   }

   /**
    * Makes a white text row sized 16 (scaled pixels); used for the title, field labels, the notice
    * and the message.
    */
   public static final TextView createRow(LogScrollView view, String text) {
      TextView row = new TextView(view.getContext());
      row.setText((CharSequence)text);
      row.setTextColor(Color.WHITE);
      row.setTextSize(16.0F);
      return row;
   }

   /**
    * Shows the event's registration form: its visible fields in their order, filled with [values], the data-use
    * notice and [message]; Continue hands the answers by field id to [onSubmit].
    */
   public final void show(SessionConfig config, Map<String, String> values, String message,
         Function1<? super Map<String, String>, Unit> onSubmit) {
      // Clearing both views and rows first stops inputs from an earlier config lingering or taking
      // back focus.
      removeAllViews();
      this.rows.clear();
      this.title = config.getEventName();
      LinearLayout column = new LinearLayout(getContext());
      column.setOrientation(LinearLayout.VERTICAL);
      column.addView(createRow(this, this.title));
      // Sorting a copy leaves the config's own list as it is; the sort is stable, so fields with
      // equal order keep their listed order.
      List<RegistrationField> fields = new ArrayList<>(config.getFields());
      fields.sort(Comparator.comparingInt(RegistrationField::getOrder));
      for (RegistrationField field : fields) {
         // Only the exact value "hidden" skips a field; any other visibility, null included, gets
         // a label and an input.
         if ("hidden".equals(field.getVisibility())) continue;
         String key = field.getId();
         column.addView(createRow(this, field.getLabel()));
         EditText input = new EditText(getContext());
         input.setHint(field.getHint());
         input.setTextColor(Color.WHITE);
         String value = values.get(key);
         // With no value for this id the input stays empty and shows its hint.
         if (value != null) input.setText(value);
         // Records this field's id whenever its input gains focus, so the next rebuild can hand
         // focus back to the same field.
         input.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) this.focused = key;
         });
         this.rows.put(key, input);
         column.addView(input);
      }
      // An empty notice or message adds no row; both must be non-null, as isEmpty is called on
      // them.
      if (!config.getDataUseNotice().isEmpty()) column.addView(createRow(this, config.getDataUseNotice()));
      if (!message.isEmpty()) column.addView(createRow(this, message));
      Button submit = new Button(getContext());
      submit.setText("Continue");
      // The click handler gets onSubmit together with this view.
      submit.setOnClickListener(new WallClickListener(1, onSubmit, this));
      column.addView(submit);
      addView(column);
      // If the remembered id belongs to a field no longer shown, rows has no entry and no focus is
      // requested.
      View restored = this.focused == null ? null : (View)this.rows.get(this.focused);
      if (restored != null) restored.requestFocus();
   }
}
