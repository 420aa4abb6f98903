/*
 * Class-level annotation type numbering constants from ordinalBase in declaration order.
 */
package enumadapter;

import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

public interface PublishOrdinalBase extends Annotation_
{
    public int ordinalBase();
}
