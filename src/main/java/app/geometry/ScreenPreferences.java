/*
 * Holds a screen resolution for each LocaleContext. getPreferences returns that context's instance
 * from a ContextLocal, which builds one through initialValue on first request. Values start at 96
 * by 96 until setScreenResolution is called. hasBeenSet tells a caller whether those values came
 * from such a call rather than from the defaults.
 */
package app.geometry;

import app.codec.ContextLocal;
import app.codec.ContextPreferences;
import app.codec.LocaleContext;

/**
 * Screen resolution settings, kept once per context.
 */

public class ScreenPreferences extends ContextPreferences
{
    private int screenResolutionX = 96;
    private int screenResolutionY = 96;
    private boolean resolutionSet;

    private ScreenPreferences(LocaleContext localeContext) {
        super(localeContext);
    }

    private static ContextLocal preferencesHolder =
            new ContextLocal() {
                protected Object initialValue(LocaleContext localeContext) {
                    return new ScreenPreferences(localeContext);
                }
            };

    public static ScreenPreferences getPreferences(LocaleContext localeContext) {
        return (ScreenPreferences) preferencesHolder.get(localeContext);
    }

    public int getScreenResolutionX() {
        return screenResolutionX;
    }

    public int getScreenResolutionY() {
        return screenResolutionY;
    }

    public void setScreenResolution(int x, int y) {
        screenResolutionX = x;
        screenResolutionY = y;
        resolutionSet = true;
    }

    public boolean hasBeenSet() {
        return resolutionSet;
    }

    public class API extends ContextPreferences.API {
    }
}
