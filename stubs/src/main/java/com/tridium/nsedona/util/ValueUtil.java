// Stand-in for the host's Sedona value conversion (com.tridium.nsedona.util.ValueUtil): a host
// integer to the Sedona value of an integer slot.
package com.tridium.nsedona.util;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;

import sedona.Int;
import sedona.Type;
import sedona.Value;

public class ValueUtil
{
  public static Value toSedona(Type type, BObject v)
  {
    if (!(v instanceof BInteger))
      throw new IllegalArgumentException("Cannot make a " + type + " of " + v);
    return Int.make(((BInteger)v).getInt());
  }
}
