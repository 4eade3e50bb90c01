package app.camera;

import android.content.Context;
import android.graphics.Point;

import java.util.Collection;

public final class CameraParams {

	public final Context context;

	/** Display size in pixels. */
	public Point screenResolution;
	/** Preview size chosen for the camera. */
	public Point cameraResolution;
	
	public CameraParams(Context context) {
		this.context = context;
	}

    /**
     * カメラパラメータ内にサポートされているパラメータを調べる
     * @param supportedValues サポートされているパラメータ内の文字列
     * @param desiredValues　設定したいパラメータ内の文字列
     * @return サポートされている文字列、見つからなければnullを返す
     */
	public static String findSupportedValue(Collection<String> supportedValues, String... desiredValues) {
		String message = "Supported values: " + supportedValues;
		String result = null;
		// A null supported collection, or no match, yields null.
		if (supportedValues != null) {
			// Argument order sets priority: the first desired value found wins.
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}
		}
		return result;
	}
}
