/*
 * Supplies the common base of pivot items: default answers for the PivotItem queries, setters that
 * either do nothing or throw NotSupportedException, a context field used when rendering values as
 * text, and typed getters that check the concrete item class with instanceof before reading.
 * Subclasses supply the value text, key, cell value, sort priority and comparison, and the typed
 * getters call getRawNumber and getValueAsCharBuffer on them. The nested Array keeps items in a
 * growable typed array whose element class is loaded once and shared through a static field.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopyIndexedObject;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.NotSupportedException;
import app.codec.TextBuffer;

/**
 * Internal base class for PivotItem.
 *
 */
public abstract class PivotItem2 extends CopyIndexedObject implements PivotItem
{
  /**
   * Flag kept for subclasses through setAppend and getAppend; nothing in this class reads it.
   */
  private boolean append;

  PivotItem2()
  {
  }


  PivotItem2(PivotItem2 source, CopyContext cc)
  {
    super(source, cc);
  }


  protected void setAppend(boolean append)
  {
    this.append = append;
  }


  protected boolean getAppend()
  {
    return append;
  }


  public TextBuffer getName()
  {
    return null;
  }


  public boolean isCalculated()
  {
    return false;
  }


  public boolean isHit()
  {
    return false;
  }


  public boolean isNullItem()
  {
    return false;
  }


  public boolean isShowingDetail()
  {
    return false;
  }


  public boolean isSummary()
  {
    return false;
  }


  public boolean isVisible()
  {
    return false;
  }


  public String getFormula(LocaleFormat langFmt)
  {
    return null;
  }


  /**
   * Context passed to getValueAsCharBuffer by getStringValue and getErrorValue; it stays null
   * until setGroup is called.
   */
  private LocaleContext group;


  public LocaleContext getGroup()
  {
    return group;
  }


  public void setGroup(LocaleContext cc)
  {
    this.group = cc;
  }


  public int getPosition()
  {
    return 0;
  }


  public TextBuffer getSourceName()
  {
    return null;
  }


  /**
   * Whole numbers within int range are written without a fraction, and everything else goes
   * through the context formatter with its locale decimal separator. For example 3.0 leaves
   * remainder 0 and is written as 3; 2.5 leaves 0.5 and is formatted; 3e10 is whole but above
   * Integer.MAX_VALUE, so it is formatted rather than cast. NaN and infinities give a NaN
   * remainder, which never equals 0.
   */
  protected static void appendNumber(LocaleContext cc, TextBuffer tb, double val)
  {
    if(Math.IEEEremainder(val, 1) == 0  &&  val <= (double)Integer.MAX_VALUE  &&  val >= (double)Integer.MIN_VALUE) 
      tb.append( String.valueOf( (int)val ) );
    else
      cc.append(val, tb, cc.getBasicLocaleInfo().m_ctDecimalSeparator);
  }

  protected boolean supportsAppend()
  {
    return false;
  }


  public void checkName(TextBuffer newName)
  {
    throw new NotSupportedException();
  }


  public void setFormula(String formula, LocaleFormat langFmt)
  {
    throw new NotSupportedException();
  }


  public void setName(TextBuffer name)
  {
    throw new NotSupportedException();
  }


  public void setHit()
  {
  }


  public void clearHit()
  {
  }


  public void setPosition(int pos)
  {
  }


  public void setShowDetail(boolean showDetail)
  {
  }


  public void setVisibility(boolean visible)
  {
  }


  public PivotItemAPI getItemAPI()
  {
    return null;
  }


  protected double getRawNumber()
  {
    return 0.0;
  }


  /**
   * Element class handed to every Array, filled by the first Array constructor; if loading fails
   * it stays null and the next construction tries again.
   */
  static Class componentClass;

  static Class loadClass( String s )
  {
    try {
      return Class.forName(s);
    } catch(java.lang.ClassNotFoundException x) {
      x.printStackTrace();
      return null;
    }
  }


	/**
	 *	Growable array of pivot items.
	 */
  public static class Array extends app.codec.CopyableArray
  {
    protected Copyable createCopyInstance( CopyContext cc )
    {
      return new PivotItem2.Array();
    }

    private PivotItem2[] items;

    /**
     * Keeps a typed alias of the backing array so getItem reads without a cast; the cast throws
     * ClassCastException if the array is not a PivotItem2 array.
     */
    protected void setArray( Object[] itemArray )
    {
      super.setArray( itemArray );
      items = (PivotItem2[])itemArray;
    }

    /**
     * Current size clamped to 100 through 25000: size 40 gives 100, size 500 gives 500, size 40000
     * gives 25000.
     */
    public int getGrowSize()
    {
      return Math.min( 25000, Math.max( 100, getSize() ) );
    }

    protected PivotItem2 getItem( int i )
    {
      return items[ i ];
    }

    public Array()
    {
      super( componentClass != null? componentClass: //  shortcut fuer den Regelfall
        ( componentClass = loadClass( "pivot.PivotItem2" ) ) );
    }
  }


  protected abstract TextBuffer getValueAsCharBuffer(LocaleContext cc);
 

  protected abstract Object getKey();


  protected abstract void getValueInValue( CellValue vGetBack );


  protected abstract int getSortingPriority();


  protected abstract
  int compare( LocaleContext cc, PivotItem2 that, boolean bAscending, boolean bEmptyAfterEverything );


  public boolean isNumber()
  {
    return this instanceof NumberItem;
  }


  public boolean isString()
  {
    return this instanceof SortableItem;
  }


  public boolean isDate()
  {
    return this instanceof DateTimeValue;
  }


  public boolean isError()
  {
    return this instanceof ErrorItem;
  }


  public boolean isBlank()
  {
    return this instanceof BlankItem;
  }


  public boolean isBoolean()
  {
    return this instanceof BooleanItem;
  }


  /**
   * Each typed getter checks the concrete item class first and throws AssertionError on a
   * mismatch, so callers test isNumber, isString and the others before reading.
   */
  public double getNumberValue()
  {
    if( !isNumber() )
      throw new AssertionError();

    return getRawNumber();
  }


  public String getStringValue()
  {
    if( !isString() )
      throw new AssertionError();

    return getValueAsCharBuffer( getGroup() ).toString();
  }


  public java.util.Calendar getDateValue()
  {
    if( !isDate() )
      throw new AssertionError();

		return( ( DateTimeValue ) this ).toCalendar();
  }


  public boolean getBooleanValue()
  {
    if( !isBoolean() )
      throw new AssertionError();

    return ( (BooleanItem)this ).booleanValue();
  }


  public String getErrorValue()
  {
    if( !isError() )
      throw new AssertionError();

    return getValueAsCharBuffer( getGroup() ).toString();
  }


  public int getIndex()
  {
    return getLegacyNewIndex();
  }

}
