/*
 * Shows a full-screen dialog whose content panel slides up from the bottom and reports which of
 * three import options was tapped. onCreate inflates the layout, looks up the views and wires
 * their clicks; taps on the background or close icon route to dismiss, and the three option rows
 * call the listener with the tapped view and a type code. show and dismiss wrap the platform calls
 * with a slide and a background fade, sharing the isAnimating flag so neither starts while a slide
 * is still running.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solreto.note.R
import listener.OnItemClickListener

class BottomSheetImportDialog(context: Context) : Dialog(context, R.style.CustomBottomSheetDialogTheme) {
    /**
     * Set true when a slide starts and cleared in onAnimationEnd; while it is true, both show and
     * dismiss do nothing.
     */
    private var isAnimating = false
    private var rootView : View? = null
    private var contentContainer: ViewGroup? = null
    private var backgroundView : View?= null
    private var fileImportLayout: LinearLayout? = null
    private var albumImportLayout: LinearLayout?= null
    private var otherAppImportLayout: LinearLayout?= null
    private var titleView: TextView? = null
    private var descriptionView:TextView?= null
    private var closeIcon:ImageView? = null
    private val animationDuration = 300L
    private var listener: OnItemClickListener? = null
    /**
     * May be set at any time; while it is null, taps on the option rows do nothing.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_bottom_sheet)

// Set dialog window parameters
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
// Add animation style
            setWindowAnimations(R.style.BottomSheetAnimation)
        }

// Initialize views
        initViews()
// Setup click listeners
        setClickListeners()

    }
    /**
     * Must run after setContentView; any id missing from the layout leaves its field null, and the
     * safe calls below then skip it.
     */
    fun initViews() {
        rootView = findViewById(R.id.rootView)
        contentContainer = findViewById(R.id.contentContainer)
        backgroundView = findViewById(R.id.backgroundView)
        fileImportLayout = findViewById(R.id.ll_file_import)
        albumImportLayout = findViewById(R.id.ll_album_import)
        otherAppImportLayout = findViewById(R.id.ll_other_app_import)
        titleView = findViewById(R.id.tv_title)
        descriptionView = findViewById(R.id.tv_description)
        closeIcon = findViewById(R.id.ivClose)
    }
    fun setClickListeners() {
// Background click to dismiss dialog
        backgroundView?.setOnClickListener {
            dismiss()
        }
// Prevent content container clicks from dismissing
        contentContainer?.setOnClickListener {}
        fileImportLayout?.setOnClickListener{
            onFileImport()
        }
        albumImportLayout?.setOnClickListener{
            onAlbumImport()
        }
        otherAppImportLayout?.setOnClickListener{
            onOtherAppImport()
        }
        closeIcon?.setOnClickListener {
            dismiss()
        }


    }
    // Import type: 1 = file, 2 = album, 3 = other app
    private fun onFileImport(){
       listener?.onItemClick(fileImportLayout,1)
    }
    private fun onAlbumImport(){
        listener?.onItemClick(albumImportLayout,2)

    }
    private fun onOtherAppImport(){
        listener?.onItemClick(otherAppImportLayout,3)
    }
    override fun show() {
        if (!isShowing && !isAnimating) {
            // The platform show comes first because the first call runs onCreate, which fills
            // contentContainer and backgroundView for the code below.
            super.show()

            contentContainer?.let {
                isAnimating = true
                // Y moves from 1f to 0f of the container's own height, so a 400px-tall container
                // starts 400px lower and rises into place.
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f
                ).apply {
                    duration = animationDuration
                    // Keeps the container at its end offset once the animation stops instead of
                    // letting it jump back.
                    fillAfter = true
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            isAnimating = false
                        }
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }
                it.startAnimation(animation)
            }
            // Reset each time so the fade always starts from fully transparent, even after an
            // earlier dismiss left it at 0.
            backgroundView?.alpha = 0f
            backgroundView?.animate()?.alpha(1f)?.setDuration(animationDuration)?.start()
        }
    }
    override fun dismiss() {
        // A background tap during the slide-in is ignored, because isAnimating is still true.
        if (isShowing && !isAnimating) {

            contentContainer?.let {
                isAnimating = true
                val animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f
                ).apply {
                    duration = animationDuration
                    fillAfter = true
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            isAnimating = false
                            // The window is removed only after the slide-out finishes; fillAfter
                            // keeps the panel offscreen until then.
                            super@BottomSheetImportDialog.dismiss()
                        }
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }
                it.startAnimation(animation)
            }
            // Runs alongside the slide with the same duration, so the fade and slide finish
            // together.
            backgroundView?.animate()?.alpha(0f)?.setDuration(animationDuration)?.start()
        }
    }
}
