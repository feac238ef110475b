package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Stand-in for the device's camera: Robolectric's camera, also offering the 1280x720 preview size a phone camera has. */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        String sizes = parameters.get("preview-size-values");
        if (!sizes.contains("1280x720")) {
            parameters.set("preview-size-values", sizes + ",1280x720");
        }
        return parameters;
    }
}
