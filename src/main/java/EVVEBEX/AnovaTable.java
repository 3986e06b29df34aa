package EVVEBEX;

/** The residual degrees of freedom of one gene's fit. */
public class AnovaTable {

  /**
   * Number of spots minus the design's rank, shared by every gene.
   */
  private int df; // residual df

  public AnovaTable(int df) {
    this.df = df;
  }

  public int getDF() {
    return df;
  }
}
