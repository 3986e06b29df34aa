package EVVEBEX;

import Jama.Matrix;

/**
 * Least-squares fit of the model Array + Dye + Variety to each gene, by projection on the design's
 * column space, so that a rank-deficient design (a variety confounded with a dye) fits as well.
 */
public class FitEvveBex {

  public AnovaObject Apply(DataObject DO, ModelObject MO, int verbose) {
    MyMatlab MatLab = new MyMatlab();
    int rep = DO.getNreps();
    int ngenes = DO.getNgenes();
    int narrays = DO.getNarrays();
    // Relabels the varieties 0..k-1 in sorted order, so labels need not be contiguous, e.g. {1, 3}
    // becomes {0, 1}.
    int[] variety = MatLab.CastDouble2Int(MatLab.Category(MatLab.CastInt2Double(MO.getVarid())));
    // Number of distinct varieties.
    int nvar = (int) MatLab.Max(MatLab.CastInt2Double(variety)) + 1;
    // design: one row per spot, column by column (replicate spots share their column's row)
    Matrix X = new Matrix(rep * 2 * narrays, narrays + nvar);
    for (int c = 0; c < 2 * narrays; c++) {
      for (int r = 0; r < rep; r++) {
        X.set(c * rep + r, c / 2, 1.0); // array
        X.set(c * rep + r, narrays, c % 2); // dye 2
        if (variety[c] > 0) {
          X.set(c * rep + r, narrays + variety[c], 1.0); // variety after the first
        }
      }
    }
    // The SVD rank, not an inverse of X'X, so confounded columns just lower the rank (5 instead of
    // 6 in the tests).
    Jama.SingularValueDecomposition svd = X.svd();
    int rank = svd.rank();
    Matrix U = svd.getU().getMatrix(0, X.getRowDimension() - 1, 0, rank - 1);
    // one column per gene: its spots in the design's row order
    Matrix data = DO.getAdjData();
    Matrix Y = new Matrix(X.getRowDimension(), ngenes);
    for (int g = 0; g < ngenes; g++) {
      Matrix G = data.getMatrix(g * rep, g * rep + rep - 1, 0, 2 * narrays - 1);
      // Column packing lists the spots column by column, replicates within each, matching X's row
      // c * rep + r.
      Y.setMatrix(0, X.getRowDimension() - 1, g, g, new Matrix(G.getColumnPackedCopy(), X.getRowDimension()));
    }
    // Projection of every gene onto the first rank columns of U.
    Matrix Yfit = U.times(U.transpose().times(Y));
    Matrix R = Y.minus(Yfit);
    Matrix rss = new Matrix(MatLab.Sum(R.arrayTimes(R)), ngenes);
    Matrix yhat = new Matrix(data.getRowDimension(), data.getColumnDimension());
    for (int g = 0; g < ngenes; g++) {
      double[] fit = Yfit.getMatrix(0, X.getRowDimension() - 1, g, g).getColumnPackedCopy();
      // Unpacks column-wise into rep rows, reversing the packing above.
      yhat.setMatrix(g * rep, g * rep + rep - 1, 0, 2 * narrays - 1, new Matrix(fit, rep));
    }
    // E.g. 16 spots with rank 6 leave 10.
    int df = X.getRowDimension() - rank;
    if (verbose != 0) {
      System.out.println("FitEvveBex: " + ngenes + " genes, rank " + rank + ", residual df " + df);
    }
    return new AnovaObject(yhat, rss, new AnovaTable(df));
  }
}
