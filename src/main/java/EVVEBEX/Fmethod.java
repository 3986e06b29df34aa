package EVVEBEX;

import Jama.Matrix;

/** The results of one F statistic: observed values, critical values and p-values. */
public class Fmethod {

  private Matrix Fobs; // ngenes x 1
  /**
   * One column per significance level.
   */
  private Matrix Fcritpg; // ngenes x levels, per gene
  private Matrix Pvalpg; // 1 x ngenes, per gene
  /**
   * Built across genes, so each level's value is expected to be no smaller than any gene's Fcritpg
   * entry at that level.
   */
  private Matrix Fcritmax; // 1 x levels, across genes
  private Matrix Pvalmax; // 1 x ngenes, across genes
  private Matrix Ptab; // ngenes x 1, tabulated p-value (F1 only)

  /**
   * Fobs is a column but the p-values are rows: read Fobs(g, 0) and Pvalpg(0, g).
   */
  public Fmethod(Matrix Fobs, Matrix Fcritpg, Matrix Pvalpg, Matrix Fcritmax, Matrix Pvalmax, Matrix Ptab) {
    this.Fobs = Fobs;
    this.Fcritpg = Fcritpg;
    this.Pvalpg = Pvalpg;
    this.Fcritmax = Fcritmax;
    this.Pvalmax = Pvalmax;
    this.Ptab = Ptab;
  }

  public Matrix getFobs() {
    return Fobs;
  }

  public Matrix getFcritpg() {
    return Fcritpg;
  }

  public Matrix getPvalpg() {
    return Pvalpg;
  }

  public Matrix getFcritmax() {
    return Fcritmax;
  }

  public Matrix getPvalmax() {
    return Pvalmax;
  }

  public Matrix getPtab() {
    return Ptab;
  }
}
