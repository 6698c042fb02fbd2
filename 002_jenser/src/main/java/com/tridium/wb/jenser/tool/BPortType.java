package com.tridium.wb.jenser.tool;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Frozen enum of the jenser port types; the ordinals are fixed.
 */
public final class BPortType
  extends BFrozenEnum
{
  private BPortType(int ordinal)
  {
    super(ordinal);
  }

  /** Ordinal constant for "unknown". */
  public static final int UNKNOWN = 0;
  /** Ordinal constant for "adapter". */
  public static final int ADAPTER = 1;
  /** Ordinal constant for "debug". */
  public static final int DEBUG = 2;
  /** Ordinal constant for "flasher". */
  public static final int FLASHER = 3;

  public final static BPortType unknown = new BPortType(UNKNOWN);
  public final static BPortType adapter = new BPortType(ADAPTER);
  public final static BPortType debug = new BPortType(DEBUG);
  public final static BPortType flasher = new BPortType(FLASHER);

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPortType.class);
  /**
   * New or unset ports default to unknown.
   */
  public final static BPortType DEFAULT = unknown;

  /** Factory method with ordinal. */
  public static final BPortType make(int ordinal) { return (BPortType)unknown.getRange().get(ordinal, false); }
  /** Factory method with tag. */
  public static final BPortType make(String tag) { return (BPortType)unknown.getRange().get(tag); }
}
