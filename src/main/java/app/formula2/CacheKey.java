package app.formula2;

/**
 * An entry of an engine table that is looked up by content: a new key is compared with the
 * entries (compare gives 0 for equal ones) and the equal entry is used in its place, so formulas
 * share one entry per extern sheet span or external name.
 */
public abstract class CacheKey extends ReferenceHolder
{
}
