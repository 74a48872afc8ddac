package com.selrorio.adwall.obj;

public class Ration
  implements Comparable
{
  public double weight = 0.0D;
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

  public Ration(String paramString)
  {
    this.name = paramString;
  }
  

  public int compareTo(Ration paramRation)
  {
    int i = paramRation.priority;
    int j = this.priority;
    if (j < i)
      return -1;
    if (j > i)
      return 1;
    return 0;
  }

  public final int compareTo(Object paramObject)
  {
    return compareTo((Ration)paramObject);
  }

  public String getTitle()
  {
    return this.name;
  }

  public void setTitle(String paramString)
  {
    this.name = paramString;
  }
}
