package unnamed;

/**
 * Reihungsparameter für grafische Klickobjekte
 */

public final class ClickRegions implements Cloneable
{
  final int index, code;
  int currentCode;
  int[] regions;
  String label;


  /**
   * Erzeugt ein Klickobjekt mit Code, Beschriftung und Index
   */
  public ClickRegions(int code, String value, int ix)
  {
    super();
    this.index = ix;
    this.code = currentCode = code;
    this.regions = null;
    this.label = value;
  }


  /**
   * Prüft, ob ein Objekt an einem Mausklickpunkt liegt
   */
  public final boolean containsPoint(int offsX, int offsY)
  {
    int ix, lim = (regions == null ? 0 : regions.length);
    boolean act = false;

    // regions holds groups of four: x1, y1, x2, y2. Bounds are inclusive and the first match ends
    // the loop. For example, (10,10,20,20) contains (20,15). With no regions the result is false.
    for (ix = 0; ix < lim && !(act = regions[ix] <= offsX &&
      regions[ix + 1] <= offsY &&
      regions[ix + 2] >= offsX &&
      regions[ix + 3] >= offsY); ix += 4) ;
    return act;
  }


  /**
   * Fügt dem Objekt einen Mausbereich hinzu.
   */
  public final void addRegion(int posX1, int posY1,
    int posX2, int posY2)
  {
    int lim = (regions == null ? 0 : regions.length);

    if (lim == 0)
    {
      regions = new int[] { posX1, posY1, posX2, posY2 };
    }
    else
    {
      // Each call allocates a new array that is four longer and copies the old entries into it.
      int[] ext = new int[lim + 4];

      System.arraycopy(regions, 0, ext, 0, lim);
      ext[lim] = posX1;
      ext[lim + 1] = posY1;
      ext[lim + 2] = posX2;
      ext[lim + 3] = posY2;
      regions = ext;
    }
  }


  /**
   * Kopiert Objekt mitsamt den Mauskoordinaten
   */
  public final ClickRegions copy()
  {
    try
    {
      // The clone shares the regions array, but addRegion always installs a new array. Regions
      // added later to one object therefore do not appear in the other.
      return (ClickRegions)super.clone();
    }
    catch (CloneNotSupportedException cnf)
    {
      throw ExceptionFactory.getInstance().wrapInternal(cnf);
    }
  }
}
