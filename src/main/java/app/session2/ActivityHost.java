/*
 * A final panel view that only passes the main activity on to RemoteJoinPanelView.
 */
package app.session2;

import com.quatetix.wall.MainActivity;

import app.wall.RemoteJoinPanelView;

public final class ActivityHost extends RemoteJoinPanelView {
   public ActivityHost(MainActivity activity) {
      super(activity);
   }
}
