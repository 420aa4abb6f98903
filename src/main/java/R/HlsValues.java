/*
 * Mutable hue, luminance and saturation triple that ConvertRGBtoHLS fills in place.
 */
package R;

public class HlsValues {

	public double dHue = 0.0;
	public double dLuminance = 0.0;
	public double dSaturation = 0.0;
	
}
