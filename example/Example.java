import java.util.Arrays;
import java.util.Random;

import EVVEBEX.DataObject;
import EVVEBEX.FtestObject;
import EVVEBEX.Fmethod;
import EVVEBEX.ModelObject;
import EVVEBEX.makeFtest;
import Jama.Matrix;

/** Tests for a variety effect in 8 genes on 8 dye-swapped arrays; genes 0 and 1 have one. */
public class Example {

  public static void main(String[] args) {
    int ngenes = 8, nreps = 2, narrays = 8;
    Random rnd = new Random(1);
    int[] varid = new int[2 * narrays]; // arrays 0-3: variety 1 on dye 1, arrays 4-7 swapped
    for (int j = 0; j < narrays; j++) {
      // Even column 2j is dye 1 of array j, odd column dye 2; the swap from array 4 on puts each
      // variety on both dyes, so variety is not confounded with dye.
      varid[2 * j] = j < 4 ? 1 : 2;
      varid[2 * j + 1] = j < 4 ? 2 : 1;
    }
    Matrix data = new Matrix(ngenes * nreps, 2 * narrays);
    for (int g = 0; g < ngenes; g++) {
      double[] array = new double[narrays];
      for (int j = 0; j < narrays; j++) {
        array[j] = rnd.nextGaussian();
      }
      // Column c belongs to array c / 2 and dye c % 2, the layout DataObject and FitEvveBex read.
      for (int c = 0; c < 2 * narrays; c++) {
        // array + dye + variety (genes 0 and 1 only), and noise on each spot
        double mean = 5 + array[c / 2] + 0.3 * (c % 2) + (g < 2 && varid[c] == 2 ? 0.5 : 0.0);
        for (int r = 0; r < nreps; r++) {
          // A gene's replicate spots take adjacent rows g * nreps + r.
          data.set(g * nreps + r, c, mean + 0.2 * rnd.nextGaussian());
        }
      }
    }
    int[] ones = new int[2 * narrays]; // null model: no variety effect
    Arrays.fill(ones, 1);
    // The null model must be the smaller one; swapping the two is refused. The three-argument call
    // uses makeFtest's defaults.
    FtestObject FTO = new makeFtest().ApplyFtest(new DataObject(data, nreps), new ModelObject(ones), new ModelObject(varid));
    Fmethod[] F = {FTO.getF1(), FTO.getF2(), FTO.getF3()};
    for (int g = 0; g < ngenes; g++) {
      StringBuilder line = new StringBuilder("gene " + g);
      for (int m = 0; m < 3; m++) {
        // Fobs is ngenes x 1, but the p-values are 1 x ngenes, hence the swapped indices.
        line.append(String.format("  F%d %9.3f pg %.3f max %.3f", m + 1, F[m].getFobs().get(g, 0),
            F[m].getPvalpg().get(0, g), F[m].getPvalmax().get(0, g)));
      }
      System.out.println(line);
    }
  }
}
