/*
 * Annotation type fixing one enum constant's published ordinal explicitly.
 */
package enumadapter;

import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

public interface PublishOrdinal extends Annotation_ {
    public int value();
}
