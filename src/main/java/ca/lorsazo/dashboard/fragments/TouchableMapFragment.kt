/*
 * Map fragment whose view is wrapped in a frame layout that reports finger-down and finger-up
 * events to a listener, while still passing every event on to the map. onCreateView builds the
 * wrapper, setTouchListener attaches the callback to it, and getView hands back the unwrapped map
 * view.
 */
package ca.lorsazo.dashboard.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment

class TouchableMapFragment : SupportMapFragment() {

    private var originalContentView: View? = null

    private lateinit var touchView: TouchableWrapper

    /**
     * Returns the wrapper as the fragment's root. With no attached activity it returns null and
     * touchView stays uninitialized, so setTouchListener must only run after a successful
     * onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        originalContentView = super.onCreateView(inflater, container, bundle)

        activity?.let {
            touchView = TouchableWrapper(it)
            touchView.addView(originalContentView)
            return touchView
        }

        return null
    }

    fun setTouchListener(listener: TouchableWrapper.OnTouchListener) {
        touchView.setTouchListener(listener)
    }

    override fun getView(): View? {
        return originalContentView
    }

    companion object {
        fun newInstance(options: GoogleMapOptions): TouchableMapFragment {
            val f = TouchableMapFragment()
            val args = Bundle()
            args.putParcelable("MapOptions", options)
            f.arguments = args
            return f
        }
    }

    class TouchableWrapper(context: Context) : FrameLayout(context) {

        private var onTouchListener: OnTouchListener? = null

        fun setTouchListener(listener: OnTouchListener?) {
            onTouchListener = listener
        }

        /**
         * Only ACTION_DOWN and ACTION_UP trigger callbacks. The event is then dispatched normally,
         * so the map still receives every gesture.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            onTouchListener?.let {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> it.onTouch()
                    MotionEvent.ACTION_UP -> it.onRelease()
                }
            }

            return super.dispatchTouchEvent(event)
        }

        interface OnTouchListener {
            fun onTouch()
            fun onRelease()
        }
    }
}
