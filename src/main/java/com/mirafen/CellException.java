package com.mirafen;

import app.codec.ResourceMessage;

/**
 * The checked exception of the spreadsheet engine. Its type is an {@link EType}: a message id in
 * the resource table of an owner class, plus a short error code.
 */
public class CellException extends Exception {

    /**
     * An exception type: resource owner class, message id and short error code.
     */
    public static class EType extends ResourceMessage {
        private final short m_code;

        public EType() {
            // No owner or resource id is given, and the code is 0.
            m_code = 0;
        }

        public EType(Class owner, int resId) {
            this(owner, resId, (short) 0);
        }

        public EType(Class owner, int resId, short code) {
            super(owner, resId);
            m_code = code;
        }

        public short getCode() {
            return m_code;
        }
    }

    private final EType m_type;
    private final short m_code;

    public CellException() {
        this((EType) null);
    }

    public CellException(EType type) {
        m_type = type;
        // A null type leaves the code 0, so the code can always be read.
        m_code = type != null ? type.getCode() : 0;
    }

    public CellException(Throwable cause) {
        super(cause);
        // Wrapping another CellException keeps its type and code, so callers still see the inner
        // error's kind; any other cause gives null and 0.
        m_type = cause instanceof CellException ? ((CellException) cause).m_type : null;
        m_code = cause instanceof CellException ? ((CellException) cause).m_code : 0;
    }

    public CellException(EType type, Throwable cause) {
        super(cause);
        m_type = type;
        m_code = type != null ? type.getCode() : 0;
    }

    public CellException(short code) {
        // A code alone leaves the type null, so the messages come from the code or the cause.
        m_type = null;
        m_code = code;
    }

    public CellException(short code, Throwable cause) {
        super(cause);
        m_type = null;
        m_code = code;
    }

    /** Returns the exception type, or null when only a code was given. */
    public EType getType() {
        return m_type;
    }

    /** Returns the short error code. */
    public short getCode() {
        return m_code;
    }

    /**
     * Describes the error for a heading: the text of the cause when the exception wraps one, else
     * its own localized message.
     */
    public String getDescription() {
        Throwable cause = getCause();
        // A cause's text comes first because it says what actually failed; an exception with no
        // cause uses its own localized message.
        if (cause != null && cause.getLocalizedMessage() != null)
            return cause.getLocalizedMessage();
        return getLocalizedMessage();
    }

    public String getMessage() {
        if (m_type != null)
            return m_type.toString();
        // super(cause) makes this message the cause's toString, so the code is used only when
        // there is neither a type nor a cause, e.g. "error 5".
        String msg = super.getMessage();
        return msg != null ? msg : "error " + m_code;
    }

    public String getLocalizedMessage() {
        // Only a type has a localized form; otherwise the text is the same as getMessage.
        return m_type != null ? m_type.toLocalizedString() : getMessage();
    }
}
