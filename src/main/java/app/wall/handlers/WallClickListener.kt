/*
 * Dispatches a view click by clickId. Id 0 casts owner to the activity and payload to an ink
 * color, applies it to both the activity and its canvas, then refreshes the swatches. Any other id
 * reads the text of each EditText in the payload's rows into a map and passes it to the owner
 * callback.
 */
package app.wall.handlers

import android.view.View
import ink.InkColor
import app.session2.LogScrollView
import com.quatetix.wall.MainActivity

class WallClickListener(
    val clickId: Int,
    val owner: Any?,
    val payload: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (clickId) {
            0 -> {
                val activity = owner as MainActivity
                val color = payload as InkColor
                activity.inkColor = color
                activity.canvasView.inkColor = color
                activity.refreshSwatches()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val onValues = owner as (Map<String, String>) -> Unit
                val inputs = payload as LogScrollView
                val result = inputs.rows.mapValues { (it.value as android.widget.EditText).text.toString() }
                onValues(result as Map<String, String>)
            }
        }
    }
}
