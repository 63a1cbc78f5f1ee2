/* Stand-in for BGAQRCode's QRCodeView (not served): the camera scanner. There is no camera here, so
 * startCamera only marks it open; a frame handed to decodeFrame(Bitmap) while spotting is on is decoded
 * (by the subclass) and reported to the delegate. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);
        void onCameraAmbientBrightnessChanged(boolean isDark);
        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen, spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) { this.delegate = delegate; }
    public void startCamera() { cameraOpen = true; }
    public void startSpotAndShowRect() { startCamera(); spotting = true; }
    public void stopCamera() { spotting = false; cameraOpen = false; }
    public void onDestroy() { stopCamera(); delegate = null; }
    public boolean isCameraOpen() { return cameraOpen; }
    public boolean isSpotting() { return spotting; }

    /** A camera frame: while spotting, decodes it and reports the text (null if none) to the delegate. */
    public String decodeFrame(Bitmap frame) {
        if (!spotting) return null;
        String result = frame == null ? null : processBitmap(frame);
        if (delegate != null) delegate.onScanQRCodeSuccess(result);
        return result;
    }

    protected abstract String processBitmap(Bitmap frame);
}
