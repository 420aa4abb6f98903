/*
 * Marker annotation type that removes an enum constant's published name.
 */
package enumadapter;

import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

public interface UnpublishName extends Annotation_
{
}
