package pivot;

import app.codec.ShortCode;

/**
 * Moves of an item among the items of its area.
 */
public class ItemMove
{
    public static final class EMoveType extends ShortCode
    {
        /**
         * Each constant is its own instance, so moves are told apart by reference.
         */
        public static final EMoveType eToBeginning = new EMoveType(), eToPrevious = new EMoveType(),
                eToNext = new EMoveType(), eToEnd = new EMoveType();
    }
}
