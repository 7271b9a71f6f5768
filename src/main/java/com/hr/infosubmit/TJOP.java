/*
 * Tallies counts under string keys for one named item, keeping the counts as strings in a
 * Properties map. The constructor can carry over an earlier tally for the same name, so rows can
 * be folded one after another.
 */
package com.hr.infosubmit;

import com.hr.util.IncString;

import java.util.Properties;

class TJOP
{
  private int total = 0;

  private String name = "";

  private int id = 0;

  private java.util.Properties counts = new Properties();

  public TJOP(TJOP tjop, int id, String name, int count, String kanwuname)
  {
    // With the same name, all earlier counts are copied and count is added to kanwuname. For
    // example, earlier {A:2} plus A,3 gives {A:5}. With a different name or null, the tally
    // restarts as {A:3}.
    if (tjop != null && tjop.getName().equals(name))
    {
      this.id = id;
      this.name = name;
      String[] flags = tjop.getFlags();
      for (int i = 0; i < flags.length; i++)
      {
        setCount(flags[i], tjop.getCount(flags[i]));
      }
      setCount(kanwuname, getCount(kanwuname) + count);
    } else
    {
      this.id = id;
      this.name = name;
      setCount(kanwuname, count);
    }
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String[] getFlags()
  {
    Object[] key = counts.keySet().toArray();
    int len = key.length;
    String[] flags = new String[len];
    for (int i = 0; i < len; i++)
    {
      flags[i] = (String) key[i];
    }
    return flags;
  }

  public void setCount(String key, int val)
  {
    counts.setProperty(key, String.valueOf(val));
  }

  public int getCount(String key)
  {
    // A missing key reads as "0", that is, 0.
    return IncString.formatInt(counts.getProperty(key, "0"));
  }
}
