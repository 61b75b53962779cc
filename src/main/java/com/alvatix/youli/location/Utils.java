/*
 * Holds shared constants: three coordinate-type strings and a five-value float array that is not
 * final, so any caller can replace or change it.
 */
package com.alvatix.youli.location;

public class Utils {
	static public final String CoorType_BD09MC = "bd09";
	static public final String CoorType_BD09LL = "bd09ll";
	static public final String CoorType_GCJ02 = "gcj02";

	static public float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };


}
