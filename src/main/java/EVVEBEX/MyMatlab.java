package EVVEBEX;

import java.util.Arrays;
import java.util.Random;

import Jama.Matrix;
import org.apache.commons.math3.distribution.FDistribution;

/** Matlab-like helpers for makeFtest and FitEvveBex. Every index is 0-based. */
public class MyMatlab {

  /**
   * Unseeded and shared, so RandPerm and UniDRnd draws differ from run to run.
   */
  private static final Random RNG = new Random();

  // the total
  public double Sum(double[] a) {
    // An empty array sums to 0.
    double s = 0;
    for (double x : a) {
      s += x;
    }
    return s;
  }

  // column sums
  public double[] Sum(Matrix M) {
    double[] s = new double[M.getColumnDimension()];
    for (int j = 0; j < s.length; j++) {
      s[j] = Sum(M.getMatrix(0, M.getRowDimension() - 1, j, j).getColumnPackedCopy());
    }
    return s;
  }

  // how many elements equal v
  public int SumInt(int[] a, int v) {
    return FindInt(a, v).length;
  }

  // column means
  public double[] Mean(Matrix M) {
    double[] s = Sum(M);
    for (int j = 0; j < s.length; j++) {
      // A matrix with no rows gives NaN means.
      s[j] /= M.getRowDimension();
    }
    return s;
  }

  public double Max(double[] a) {
    // getAsDouble throws NoSuchElementException on an empty array.
    return Arrays.stream(a).max().getAsDouble();
  }

  // 1 x ncolumns column maxima
  public Matrix Max(Matrix M) {
    Matrix m = new Matrix(1, M.getColumnDimension());
    for (int j = 0; j < M.getColumnDimension(); j++) {
      m.set(0, j, Max(M.getMatrix(0, M.getRowDimension() - 1, j, j).getColumnPackedCopy()));
    }
    return m;
  }

  public Matrix Slash(Matrix M, int d) {
    // 1.0 / d keeps the division in doubles; d = 0 gives infinities.
    return M.times(1.0 / d);
  }

  // F distribution's CDF with p and q df, element by element
  public Matrix FCDF(Matrix F, double p, double q) {
    FDistribution fd = new FDistribution(null, p, q);
    Matrix P = new Matrix(F.getRowDimension(), F.getColumnDimension());
    for (int i = 0; i < F.getRowDimension(); i++) {
      for (int j = 0; j < F.getColumnDimension(); j++) {
        // P(F <= x); an upper-tail p-value is 1 minus this.
        P.set(i, j, fd.cumulativeProbability(F.get(i, j)));
      }
    }
    return P;
  }

  public double[] CastInt2Double(int[] a) {
    return Arrays.stream(a).asDoubleStream().toArray();
  }

  public int[] CastDouble2Int(double[] a) {
    // The cast truncates toward zero: 2.9 becomes 2, -2.9 becomes -2.
    return Arrays.stream(a).mapToInt(x -> (int) x).toArray();
  }

  // labels 0..k-1, in the order of the sorted distinct values
  public double[] Category(double[] a) {
    double[] levels = Arrays.stream(a).distinct().sorted().toArray();
    // Every value is in levels, so binarySearch returns its exact index: {3, 1, 3} gives levels
    // {1, 3} and labels {1, 0, 1}.
    return Arrays.stream(a).map(x -> Arrays.binarySearch(levels, x)).toArray();
  }

  // ascending positions of the elements equal to v
  public int[] FindInt(int[] a, int v) {
    return java.util.stream.IntStream.range(0, a.length).filter(i -> a[i] == v).toArray();
  }

  // a random permutation of 0..n-1
  public int[] RandPerm(int n) {
    int[] p = new int[n];
    for (int i = 0; i < n; i++) {
      // Inside-out shuffle: i goes to a random slot j <= i and the old occupant moves to slot i.
      // When j == i the first assignment is overwritten.
      int j = RNG.nextInt(i + 1);
      p[i] = p[j];
      p[j] = i;
    }
    return p;
  }

  // m x n integers drawn from 0..N-1 with replacement
  public Matrix UniDRnd(int N, int m, int n) {
    Matrix R = new Matrix(m, n);
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < n; j++) {
        // nextInt throws IllegalArgumentException when N <= 0.
        R.set(i, j, RNG.nextInt(N));
      }
    }
    return R;
  }

  // shaped like idx, M's elements at the column-packed positions in idx
  public Matrix SubMatrix(Matrix M, Matrix idx) {
    double[] v = M.getColumnPackedCopy();
    Matrix S = new Matrix(idx.getRowDimension(), idx.getColumnDimension());
    for (int i = 0; i < idx.getRowDimension(); i++) {
      for (int j = 0; j < idx.getColumnDimension(); j++) {
        // Index k is row k % rows, column k / rows of M: in a 2 x 3 matrix, 3 is M(1, 1). Indices
        // are truncated to int.
        S.set(i, j, v[(int) idx.get(i, j)]);
      }
    }
    return S;
  }

  public Matrix SubMatrix(Matrix M, double[] idx) {
    // The result is a single row.
    return SubMatrix(M, new Matrix(idx, 1));
  }

  // each column sorted ascending
  public Matrix Sort(Matrix M) {
    // Sorts a copy, so M is unchanged.
    Matrix S = M.copy();
    for (int j = 0; j < M.getColumnDimension(); j++) {
      double[] c = M.getMatrix(0, M.getRowDimension() - 1, j, j).getColumnPackedCopy();
      Arrays.sort(c);
      S.setMatrix(0, c.length - 1, j, j, new Matrix(c, c.length));
    }
    return S;
  }

  // n copies side by side
  public Matrix RepMatHorz(Matrix M, int n) {
    int c = M.getColumnDimension();
    Matrix R = new Matrix(M.getRowDimension(), c * n);
    for (int k = 0; k < n; k++) {
      R.setMatrix(0, M.getRowDimension() - 1, k * c, (k + 1) * c - 1, M);
    }
    return R;
  }

  // n copies stacked
  public Matrix RepMatVert(Matrix M, int n) {
    return RepMatHorz(M.transpose(), n).transpose();
  }

  // 1.0 where A > B, else 0.0
  public Matrix Larger(Matrix A, Matrix B) {
    Matrix L = new Matrix(A.getRowDimension(), A.getColumnDimension());
    for (int i = 0; i < A.getRowDimension(); i++) {
      for (int j = 0; j < A.getColumnDimension(); j++) {
        // Strict: ties and NaN give 0. B must be at least A's size.
        L.set(i, j, A.get(i, j) > B.get(i, j) ? 1.0 : 0.0);
      }
    }
    return L;
  }
}
