/*
 * Annotation type giving an enum constant a replacement published name.
 */
package enumadapter;

import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

public interface PublishName extends Annotation_
{
    public String value();
}
