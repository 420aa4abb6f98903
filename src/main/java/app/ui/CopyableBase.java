package app.ui;

import app.codec.LocaleContext;

/**
 * The context a {@link FontMetricsSupport} is made for: its group holds the font cache and the
 * screen preferences the metrics use.
 */
public interface CopyableBase {
    /**
     * Metrics read the font cache and screen preferences from this group.
     */
    LocaleContext getGroup();
}
