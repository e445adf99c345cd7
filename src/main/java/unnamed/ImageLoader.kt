/*
 * Fetches a picture on a new thread for each call, decodes it, and posts the bitmap to the view
 * through the main handler.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL

object ImageLoader {
    /** Downloads [url] off the main thread and shows it in [view]; an empty or unreachable url leaves it as it is. */
    fun loadImage(context: Context, url: String, view: ImageView) {
        if (url.isEmpty()) return
        Thread {
            // decodeStream returns null for data that is not an image, and that case is handled
            // like a failed fetch.
            val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            if (bitmap != null) MainHandlerHolder.post { view.setImageBitmap(bitmap) }
        }.start()
    }
}
