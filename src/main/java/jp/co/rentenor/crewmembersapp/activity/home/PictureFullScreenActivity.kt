/*
 * Full-screen picture viewer opened with a shared-element transition. onCreate loads the image
 * from the "url" extra into one PhotoView and, when requested, a second URL into a high-definition
 * PhotoView. The first window focus records the root layout size. scheduleScale posts a
 * ScaleRunnable only once both that size and imageSize are known. The runnable zooms the
 * high-definition view to match heights, then after 500 ms shows it, removes the first view and
 * makes it the shared element.
 */
package jp.co.rentenor.crewmembersapp.activity.home

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.SizeF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import app.cart.listeners.PictureFullScreenListener
import app.cart.listeners.PictureSizeListener
import app.util.ImageLoader
import com.github.chrisbanes.photoview.PhotoView
import jp.co.rentenor.crewmembersapp.R
import jp.co.rentenor.crewmembersapp.activity.BannerActivity
import kotlin.math.max
import kotlin.math.min

class PictureFullScreenActivity : BannerActivity() {

    lateinit var parentView: FrameLayout
    /**
     * Null until the first window focus; also the flag that stops scaling from being scheduled
     * twice on focus.
     */
    var viewSize: Point? = null
    /**
     * scheduleScale does nothing while this is null.
     */
    var imageSize: SizeF? = null
    lateinit var photoView: PhotoView
    private lateinit var highDefinitionPhotoView: PhotoView
    var highDefinition: Boolean = false
    /**
     * 生成时
     *
     * @access public
     * @param savedInstanceState [Bundle]
     * @return
     */
    @Suppress("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition back before any content is set.
        ActivityCompat.postponeEnterTransition(this)
        // A missing "url" extra throws here.
        val url = intent.getStringExtra("url")!!
        val highDefinition = intent.getBooleanExtra("high_definision", false)
        this.highDefinition = highDefinition
        parentView =
            LayoutInflater.from(this).inflate(R.layout.activity_picture_full_screen, null) as FrameLayout
        setContentView(parentView)
        photoView = findViewById<PhotoView>(R.id.image)!!
        highDefinitionPhotoView = findViewById<PhotoView>(R.id.high_definition)!!

        // Every "_S" in the URL becomes "_O", not just the first.
        val webpUrl = url.replace("_S", "_O")
        ImageLoader(
            this
        ).load(url, photoView, PictureFullScreenListener(this))

        // Without the flag the high-definition view gets no image.
        if (highDefinition) {
            ImageLoader(
                this
            ).load(webpUrl, highDefinitionPhotoView, PictureSizeListener(this))
        }

        findViewById<LinearLayout>(R.id.close)!!.setOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }



    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Read here because the layout has a real size once the window has focus; scaling is
        // scheduled on the first focus gain only.
        if (!hasFocus || viewSize != null) return
        // Width and height of the root at the moment focus is first gained.
        viewSize = parentView.let { Point().apply { set(it.width, it.height) } }

        scheduleScale()
    }
    fun getHighDefinitionPhotoView(): PhotoView { return this.highDefinitionPhotoView }
    fun scheduleScale() {
        val imageSize = this.imageSize
        val viewSize = this.viewSize
        // Posting to the main looper runs the scaling after the current message finishes.
        if (viewSize != null && imageSize != null) {
            val handler = Handler(mainLooper)
            handler.post(ScaleRunnable(imageSize, viewSize, this))
        }
    }

    public class ScaleRunnable(private val imageSize: SizeF, private val viewSize: Point, private val activity: PictureFullScreenActivity): Runnable {
        override fun run() {
            //計算
            val scale = max(viewSize.y.toFloat(), imageSize.height) / min(
                viewSize.y.toFloat(),
                imageSize.height
            )
            n.a.a.a("setScale:%s", scale)
            activity.getHighDefinitionPhotoView().maximumScale = 4F
            // Capped at maximumScale, so 4 stays 4 and 6 becomes 4. The false argument applies it
            // without animation.
            activity.getHighDefinitionPhotoView().setScale(min(scale, activity.getHighDefinitionPhotoView().maximumScale),false)


            val handler = Handler(activity.mainLooper)
            handler.postDelayed(Runnable {
                activity.getHighDefinitionPhotoView().visibility = View.VISIBLE
                // After this, only the high-definition view remains in the layout.
                activity.parentView.removeView(activity.photoView)
                ActivityCompat.setEnterSharedElementCallback(activity, object : SharedElementCallback() {
                    override fun onMapSharedElements(names: List<String>, sharedElements: MutableMap<String, View>) {
                        // Replaces the framework's mapping so the shared element name points at
                        // the high-definition view instead.
                        sharedElements.clear()
                        val name = activity.getString(R.string.string_shared_elements)
                        sharedElements[name] = activity.getHighDefinitionPhotoView()
                    }
                })
            }, 500)
        }
    }
}
