package EVVEBEX;

/**
 * The per-gene model Array + Dye + Variety. varid holds the variety (from 1) on each data column:
 * varid[2j] on dye 1 of array j, varid[2j+1] on dye 2.
 */
public class ModelObject {

  private int[] varid; // variety of each column

  public ModelObject(int[] varid) {
    // Any integer labels do; FitEvveBex relabels them in sorted order.
    this.varid = varid;
  }

  public int[] getVarid() {
    return varid;
  }
}
