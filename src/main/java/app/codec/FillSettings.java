package app.codec;

/**
 * A fill as the format dialogs pass it around: a pattern code with its fill and pattern colours
 * and an automatic flag (see app.geometry.FillFormatHolder).
 */
public interface FillSettings
{
}
