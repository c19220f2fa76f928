package screen

import android.content.Context
import android.widget.FrameLayout

/** The activity's full-screen root: the wall, the pad panel and the overlays stacked on it. */
class RootLayout(context: Context) : FrameLayout(context)
