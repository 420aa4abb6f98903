/*
 * An index slot keyed by a name string that holds an array of objects under that name. compare
 * reports only equality (0) or inequality (1), not an ordering. newInstance carries over the name,
 * and copy then fills in a fresh array of the source's object references.
 */
package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.IndexSlot;
import app.codec.WeightedString;
import R.Unparseable;

public class NamedObjectHolder extends IndexSlot
{
  public WeightedString m_stName;
  public Unparseable[] m_objs;
  public NamedObjectHolder(WeightedString name)
  {
    this.m_stName = name;
  }
  @Override
  public int compare(CopySource copySource)
  {
    NamedObjectHolder namedObjectHolder = (NamedObjectHolder)copySource;
    return this.m_stName.equals(namedObjectHolder.m_stName) ? 0 : 1;
  }
  @Override
  public Copyable newInstance(CopyContext ctx)
  {
    return new NamedObjectHolder(this.m_stName);
  }
  /**
   * The new array shares its element objects with the source; io.m_objs must be non-null.
   */
  @Override
  public void copy(CopySource o, CopyContext copyContext)
  {
    NamedObjectHolder io = (NamedObjectHolder)o;
    this.m_objs = new Unparseable[io.m_objs.length];
    System.arraycopy(io.m_objs, 0, this.m_objs, 0, io.m_objs.length);
  }
}
