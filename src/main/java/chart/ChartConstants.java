package chart;

/**
 * The chart's constants, shared by the classes that implement it (ChartLimits).
 */
public interface ChartConstants {
}
