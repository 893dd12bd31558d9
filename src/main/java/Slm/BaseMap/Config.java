/*
 * Holds one mutable static minimum accuracy threshold, settable at runtime.
 */
package Slm.BaseMap;

public class Config {
	public static long MIN_ACCURACY=100;
}
