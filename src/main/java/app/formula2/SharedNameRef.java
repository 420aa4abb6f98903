/*
 * Shared reference to an optional grouping and an optional name of a calc engine, interned in that
 * engine's vrefTable. Formulas whose name tokens point at this object wait in sharedCells; resolve
 * swaps those tokens for reference or area tokens built from a region, while
 * setUnresolvedToRefError swaps them for error values, and both then flag and update each formula
 * and empty the queue. The name accessors refresh the engine's shared data before reading,
 * preferring a parsed form chosen through a NameRef over the stored name.
 */
package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.IndexSlot;
import app.codec.NestedArray;
import app.codec.WeightedString;

import R.CellRange;
import R.CloneContext;
import R.DataPointInfo;
import R.NameRef;
import R.NameResolver;
import R.Region;
import R.Unparseable;

/**
 * Shared reference to a grouping and a virtual name of a calc engine.
 */
 
public class SharedNameRef extends IndexSlot implements NameResolver
{
  // Formulas whose references to this object are not resolved yet.
  NestedArray sharedCells;

        /**
         * Returns the original unless a destination book exists and the copy crosses engines, or
         * it resolves data extensions between cells with no grouping; in those cases the grouping
         * and name are interned in the destination name table and a matching reference is interned
         * in its vrefTable.
         */
        static SharedNameRef copyForEngine(SharedNameRef original,
                                           CloneContext context) {
            SharedNameRef pnew = original;
            DataPointInfo pdstManager = context.getDstBook();
            if (pdstManager != null) {
              FixupContext pdstEngine = pdstManager.getCalcEngine();
              if (context.isCopyBetweenCalcEngines ()
                  ||
                  (context.isResolvingDataExtensions() &&
                   context.isCopyBetweenCells() &&
                   original.m_grouping == null)) {
                NamedObjectHolder pnogDest = null;
                NamedObjectHolder pnoDest = null;
                if (original.m_grouping != null)
                    pnogDest = (NamedObjectHolder)pdstEngine.nameTable.makeNew(new NamedObjectHolder(original.m_grouping.m_stName));
                if (original.m_name != null) {
                    NamedObjectHolder ptest = new NamedObjectHolder(original.m_name.m_stName);
                    pnoDest = (NamedObjectHolder)pdstEngine.nameTable.makeNew(ptest);
                    // When makeNew hands back the probe object itself, the destination's shared
                    // virtual names are invalidated.
                    if( ptest == pnoDest ) { 
                        pdstEngine.invalidateSharedVirtualNames();
                    }   
                }
                
                SharedNameRef param = new SharedNameRef(pnogDest, pnoDest, pdstEngine);
                pnew = (SharedNameRef) (pdstEngine.vrefTable.makeNew(param));
              }

          // fireCreateVRef runs whenever data extensions are being resolved and a destination book
          // exists, even when pnew is still the original.
          if (context.isResolvingDataExtensions()) {
            pdstEngine.fireCreateVRef(pnew);
          }
            }
                return pnew;
  }
    
  public SharedNameRef(NamedObjectHolder grouping,
                       NamedObjectHolder name, FixupContext calcEngine) {
    this.m_grouping = grouping;
    this.m_name = name;
    this.m_calcEngine = calcEngine;
  }

  public NamedObjectHolder m_grouping;  // grouping can be null
  public NamedObjectHolder m_name;  // name can be null
  public FixupContext m_calcEngine;
  boolean deferred;

    public SharedNameRef cloneSharedVRef(CloneContext context) {
    return SharedNameRef.copyForEngine(this, context);
  }

  public Copyable newInstance(CopyContext context)
  {
    // The copy shares the same grouping, name and engine objects.
    return new SharedNameRef(m_grouping, m_name, m_calcEngine);
  }

  public void copy(CopySource src, CopyContext ctx)
  {
  }

  public int compare(CopySource orig)
  {
      // Returns 0 only when grouping and name are the identical objects, two nulls included; the
      // engine is not compared.
      SharedNameRef origref = (SharedNameRef)orig;

      // equal if grouping and name are the same objects
      boolean f = (m_grouping == origref.m_grouping) && (m_name == origref.m_name);
    
      return (f) ? 0 : 1;
  }

      public void setUsed()
  {
    // Marks this object and whichever of grouping and name are present as used.
    super.setUsedIndexFlag();
    if (m_grouping != null)
    m_grouping.setUsedIndexFlag();
    if (m_name != null)
    m_name.setUsedIndexFlag();
  }

  // Replaces each reference to this object in the waiting formulas
  // with references to the areas of the region, then empties the list.
  public NameResolver resolve (Region ra) {
    if (sharedCells!= null) {
      int sharedCellsSize = sharedCells.getSize();
      // Walks the waiting formulas from the last one down.
      while (sharedCellsSize > 0) {
          HashBuilder pa = (HashBuilder) sharedCells.getObject(--sharedCellsSize);

        for (FormulaToken pt = pa.m_firstToken; pt != null; pt = pt.m_next) {
          // Only tokens of base type 2464 whose m_vref is this object are replaced.
          if (CopyableBase.getBaseToken(pt.m_eToken) == 2464 &&
              ((NameRefToken)pt).m_vref == this) {
            FormulaToken prcvr = null;
            FormulaToken pr = null;
            if (ra == null || ra.getAreaCount() == 0) {
              // No area to refer to: use an error value instead.
              app.codec.CellValue pval = new app.codec.CellValue();
              pval.setError ((short) 1);
              pr = prcvr = new ValueToken(pval,0);
            }
            else {
              // Each new token keeps the 0x60 bits of the replaced token; later areas are chained
              // on by makeRefToken.
              pr = prcvr = makeRefToken(null, ra.getArea(0), (pt.m_eToken & 0x60));
              for (int i = 1, iEnd = ra.getAreaCount(); i < iEnd; i++) {
                pr = makeRefToken(pr, ra.getArea(i), (pt.m_eToken & 0x60));
              }
              // With two or more areas, the last token of the chain gets one more parenthesis
              // level.
              if ( ra .getAreaCount() > 1)
                  pr.setParens (pr.getParens() + 1);
              
            }
            // replaceTokenChain puts the chain from prcvr to pr in place of pt.
            pa.m_firstToken = ParserBase.replaceTokenChain(
              pa.m_firstToken, pt, prcvr, pr);
            // Scanning resumes after pr, the last inserted token, so the new tokens are not
            // checked again.
            pt = pr;
          }
        }
        pa.m_iFlags |= 0x80000000;
        pa.update();
      }

      // Emptying the queue means a later resolve or setUnresolvedToRefError finds nothing to
      // replace.
      sharedCells.clear();
      return this;
    }
    return this;
  }
  
  // Replaces the remaining references to this object with error values.
  public void setUnresolvedToRefError() {
    if (sharedCells!= null) {
      int sharedCellsSize = sharedCells.getSize();
      while (sharedCellsSize > 0) {
          HashBuilder pa = (HashBuilder) sharedCells.getObject(--sharedCellsSize);

        for (FormulaToken pt = pa.m_firstToken; pt != null; pt = pt.m_next) {
          if (CopyableBase.getBaseToken(pt.m_eToken) == 2464 &&
              ((NameRefToken)pt).m_vref == this) {

            FormulaToken pr = null;
              app.codec.CellValue pval = new app.codec.CellValue();
              // Unlike resolve, each reference becomes a single value token holding error code 4.
              pval.setError ((short) 4);
              pr = new ValueToken(pval,0);

            // The new token takes over pt's successor before replaceTokenInList swaps it in.
            pr.m_next = pt.m_next;

            pa.m_firstToken = ParserBase.replaceTokenInList(
              pa.m_firstToken, pt, pr);
            pt = pr;
          }
        }
        pa.m_iFlags |= 0x80000000;
        pa.update();
      }

      sharedCells.clear();
    }
  }
    
  /**
   * Builds a ReferenceToken with code 4 for a single cell, else an AreaToken2 with code 5, each
   * combined with attributes. With no previous token the new token is returned; otherwise the
   * previous token is linked to it, a token with code 16 is appended, and that token is returned
   * as the new tail, so areas A, B and C chain as A B 16 C 16.
   */
  protected FormulaToken makeRefToken (FormulaToken prToken, CellRange ra, int attributes) {
    FormulaToken pt = ra.isSingleCell()
                         ? new ReferenceToken( ra.getRow1(),  ra.getCol1(), false, false, (short) (4 | attributes),0)
                         : new AreaToken2( ra.getRow1(),  ra.getCol1(),  ra .getRow2(),  ra.getCol2(),
                               false, false, false, false, (short) (5 | attributes),0,true);
    if (prToken == null) {
      return pt;
    }
    prToken.m_next = pt;
    prToken = prToken.m_next;
    prToken.m_next = new FormulaToken((short) 16,0);
    return prToken.m_next;
  }

  /**
   * Refreshes shared groupings first; returns null without a grouping, else the unparsed text of
   * the parsed grouping at tz's legacy index, falling back to the stored name when tz is null or
   * that slot is empty.
   */
  public WeightedString getGroupName(NameRef tz) {
    m_calcEngine.checkSharedGroupings();
    if(m_grouping == null)
      return null;
    Unparseable parsedName = (tz != null) ? m_grouping.m_objs[tz.getLegacyNewIndex()] : null;
    return (parsedName != null) ? parsedName.getUnparsedToken() : m_grouping.m_stName;
  }
 
  /**
   * Same as getGroupName, but for the name and after refreshing shared virtual names.
   */
  public WeightedString getVirtualName(NameRef tz) {
  m_calcEngine.checkSharedVirtualNames();
  if(m_name == null)
      return null;
    Unparseable name = (tz != null) ? m_name.m_objs[tz.getLegacyNewIndex()] : null;
    return (name != null) ? name.getUnparsedToken() : m_name.m_stName;
  }

  public Unparseable getParsedGrouping(NameRef tz) {
      m_calcEngine.checkSharedGroupings();
      // Unlike getGroupName, tz must be non-null whenever a grouping exists, since its index is
      // read directly.
      return (m_grouping != null)?m_grouping.m_objs[tz.getLegacyNewIndex()]:null;
  }


  public Unparseable getParsedVirtualName(NameRef tz) {
    m_calcEngine.checkSharedVirtualNames();
    return (m_name != null)?m_name.m_objs[tz.getLegacyNewIndex()]:null;
  }
}
