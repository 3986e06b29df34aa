package EVVEBEX;

import Jama.Matrix;

/** Expression data: ngenes*nreps rows (a gene's replicate spots together), two dye columns per array. */
public class DataObject {

  private Matrix adjdata; // the data
  private int nreps; // num of replicate spots per gene
  private double[] colmeans; // column means of the data

  public DataObject(Matrix data, int nreps) {
    // Keeps the caller's matrix, not a copy.
    this.adjdata = data;
    this.nreps = nreps;
  }

  public int getNreps() {
    return nreps;
  }

  public int getNgenes() {
    // Integer division, so rows beyond a multiple of nreps are not counted as a gene.
    return adjdata.getRowDimension() / nreps;
  }

  public int getNarrays() {
    // Two columns per array: dye 1, then dye 2.
    return adjdata.getColumnDimension() / 2;
  }

  public Matrix getAdjData() {
    return adjdata;
  }

  public void setAdjData(Matrix adjdata) {
    this.adjdata = adjdata;
  }

  public void setColmeans(double[] colmeans) {
    this.colmeans = colmeans;
  }
}
