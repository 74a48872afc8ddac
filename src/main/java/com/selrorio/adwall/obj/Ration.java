/*
 * Describes one ad-network entry: names, keys, weight and type, where type matches the network
 * number that adapters register under. Rations sort by priority in ascending order, so lower
 * priority values come first.
 */
package com.selrorio.adwall.obj;

public class Ration
  implements Comparable
{
  public double weight = 0.0;
  public String name = "";
  public String nid="";
  public String key="";
  public String key2="";
  public String key3="";
  public String logo="";
  
  public int type=0;
  public int type2=1;
  public int priority=0;//优先级
  

  public Ration()
  {
  }

  public Ration(String name)
  {
    this.name = name;
  }
  

  public int compareTo(Ration ration)
  {
    if (this.priority < ration.priority)
      return -1;
    if (this.priority > ration.priority)
      return 1;
    return 0;
  }

  /**
   * Raw Comparable bridge; a non-Ration argument fails the cast with ClassCastException.
   */
  public final int compareTo(Object object)
  {
    return compareTo((Ration)object);
  }

  public String getTitle()
  {
    return this.name;
  }

  public void setTitle(String title)
  {
    this.name = title;
  }
}
