package app.codec;

/**
 * The license state read by {@link TrialCheck}. This build carries no license key: it runs as a
 * trial whose time is over.
 */
public class LicenseInfo {
	/** True while the product runs as a trial. */
	public static boolean trial = true;
	/** End of the trial, in milliseconds since 1970; 0 means it has already expired. */
	public static long expiryTime = 0L;
}
