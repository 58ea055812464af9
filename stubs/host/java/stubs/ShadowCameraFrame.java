/*
 * Stand-in for the camera host's picture side that Robolectric leaves out, used by tests: a shadow of
 * android.graphics.YuvImage whose compressToJpeg encodes an NV21 frame as a JPEG (Robolectric has no
 * implementation; its native part does nothing), and frameOf, which makes the NV21 preview frame a
 * camera sensor mounted at the given orientation would deliver when it sees the given picture.
 * Used through @Config(shadows = ShadowCameraFrame.class); needs @GraphicsMode(NATIVE) for real pixels.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowCameraFrame {
	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// Only NV21 is encoded; Android's YuvImage also encodes YUY2, for which this returns
		// false.
		if (real.getYuvFormat() != ImageFormat.NV21) return false;
		byte[] yuv = real.getYuvData();
		int width = real.getWidth(), height = real.getHeight();
		int[] colors = new int[rectangle.width() * rectangle.height()];
		for (int y = rectangle.top; y < rectangle.bottom; y++) {
			for (int x = rectangle.left; x < rectangle.right; x++) {
				int l = yuv[y * width + x] & 0xff;
				// Rows are read as exactly width bytes long, ignoring the image's strides, which
				// Android honours.
				int c = width * height + (y / 2) * width + (x / 2) * 2;
				int v = (yuv[c] & 0xff) - 128, u = (yuv[c + 1] & 0xff) - 128;
				colors[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xff000000
						| clamp(l + 1.402 * v) << 16 | clamp(l - 0.344 * u - 0.714 * v) << 8 | clamp(l + 1.772 * u);
			}
		}
		return Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	/**
	 * The NV21 frame of the given size that a sensor turned by orientation degrees (as in
	 * Camera.CameraInfo) delivers for this picture as the user sees it.
	 */
	public static byte[] frameOf(Bitmap picture, int orientation, int width, int height) {
		Matrix turn = new Matrix();
		turn.postRotate(-orientation);
		Bitmap sensor = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
		sensor = Bitmap.createScaledBitmap(sensor, width, height, true);
		byte[] yuv = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = sensor.getPixel(x, y), r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
				yuv[y * width + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
				if (y % 2 == 0 && x % 2 == 0) {
					int c = width * height + (y / 2) * width + x;
					yuv[c] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
					yuv[c + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
				}
			}
		}
		return yuv;
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
