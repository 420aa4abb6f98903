/*
 * Checks that exception kinds carry a resource class, a resource id and a numeric code, and that
 * checkTrial ends by throwing.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.mirafen.CellException;

public class ErrorTypeTest {

    @Test
    public void errorsCarryTheirMessageIdAndCode() {
        CellException.EType type = new PrintException(PrintException.eMarginsDontFit).getType();
        assertSame(CellFormat.class, ((ResourceMessage) type).resourceClass);
        assertEquals(0x40000020, ((ResourceMessage) type).resourceId);
        assertEquals(22, type.getCode());

        CellException e = new CellSecurityException(CellSecurityException.eInvalidPassword);
        assertSame(ErrorMessages.class, ((ResourceMessage) e.getType()).resourceClass);
        assertEquals(0x4000004A, ((ResourceMessage) e.getType()).resourceId);
        assertEquals(64, e.getCode());
        // An ObjectException made without arguments reports the eGeneric type itself.
        assertSame(ObjectException.eGeneric, new ObjectException().getType());
    }

    /**
     * The test passes only when TimedOutError is thrown.
     */
    @Test(expected = TrialCheck.TimedOutError.class)
    public void trialCheckNeverPasses() {
        TrialCheck.checkTrial();
    }
}
