package EVVEBEX;

import Jama.Matrix;

/** The fit of one model to every gene: fitted values, residual sums of squares and the table. */
public class AnovaObject {

  private Matrix yhat; // fitted values, shaped as the data
  /**
   * Summed over all of a gene's spots in every column.
   */
  private Matrix rss; // ngenes x 1 residual sums of squares
  private AnovaTable table;

  /**
   * Stored as given, with no copy.
   */
  public AnovaObject(Matrix yhat, Matrix rss, AnovaTable table) {
    this.yhat = yhat;
    this.rss = rss;
    this.table = table;
  }

  public Matrix getYhat() {
    return yhat;
  }

  public Matrix getRss() {
    return rss;
  }

  public AnovaTable GetTable() {
    return table;
  }
}
