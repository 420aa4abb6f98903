/*
 * Checks once per process whether a trial has run out, printing and returning a notice close to
 * expiry and throwing an Error once it has expired.
 */
package app.codec;

import java.util.Date;

public class TrialCheck {
	private static boolean trialExpired = false;

	public static String checkTrial() {
		String msg = null;
		// The flag is read before and after taking the lock, so one thread runs the check; once
		// set, later calls return null at once.
		if (LicenseInfo.trial && ! trialExpired) {
			synchronized (TrialCheck.class) {
				if (! trialExpired) {
					long currMillis = System.currentTimeMillis();
					double daysLeft = ((double)(LicenseInfo.expiryTime - currMillis) / DAY_MILLIS);
					// More than a year left counts as expired: the expiry becomes now and daysLeft
					// 0, so the error is thrown.
					if (daysLeft > 365) {
						LicenseInfo.expiryTime = currMillis;
						daysLeft = 0;
					}
					java.util.Date date = new java.util.Date(LicenseInfo.expiryTime); 
					
					// Example: 10 days left prints and returns the notice without throwing, then
					// sets the flag.
					if (daysLeft <= 15) {
						msg =	"This is a trial version of Gridcalc which will expire\n" +
								"on or about "+date.toString()+"\n\n" +
								"To inquire about purchasing a license, please\n" +
								"contact Gridcalc at:\n\n" +
								"    http://www.gridcalc.example\n";
						System.out.println("\n\n"+msg);
					}
					if (daysLeft <= 0)
						throw new TimedOutError();
					trialExpired = true;
				}
			}			
		}
		return msg;
	}
	
	private static final double DAY_MILLIS = (24.0 * 3600.0 * 1000.0);

	public static class TimedOutError extends Error {
	    public TimedOutError() {
	    	super(	"This trial version of Gridcalc has timed out.\n\n" +
	    			"To inquire about purchasing a license, please\n" +
	    			"contact Gridcalc at:\n\n" +
	    			"    http://www.gridcalc.example\n");
	    }
	}
}
