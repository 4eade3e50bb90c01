/*
 * Orders camera sizes by pixel area, largest first: 1920x1080 (2,073,600 pixels) sorts before
 * 1280x720 (921,600 pixels), and equal areas compare as 0. The constructor ignores its argument.
 */
package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class SizeComparator implements Comparator {
	
	@Override
	public int compare(Object objA, Object objB) {
		int aPixels = ((Camera.Size) objA).height * ((Camera.Size) objA).width;
		int bPixels = ((Camera.Size) objB).height * ((Camera.Size) objB).width;
		if (bPixels < aPixels) {
			return -1;
		}
		if (bPixels > aPixels) {
			return 1;
		}
		return 0;
	}

	public SizeComparator(CameraParams params) {}
}
