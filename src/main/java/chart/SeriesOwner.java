package chart;

import app.codec.DstCopyable;

/**
 * The container of a series' literal data (SeriesData), told when its values change.
 */
interface SeriesOwner extends DstCopyable {

    /**
     * Series answers by marking its points to be built again.
     */
    void notifyChanged();
}
