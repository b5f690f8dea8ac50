// Stand-in for CameraX's camera-view PreviewView (no camera device here): an empty view that holds
// the controller the app hands it; it shows no picture.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout

class PreviewView(context: Context) : FrameLayout(context) {
    var controller: LifecycleCameraController? = null
}
