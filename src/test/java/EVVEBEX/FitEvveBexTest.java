package EVVEBEX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Jama.Matrix;
import org.junit.Test;

public class FitEvveBexTest {

  /**
   * Arrays 0 and 2 put variety 1 on dye 1, arrays 1 and 3 swap it, so variety and dye are
   * separable.
   */
  static final int[] DYESWAP = {1, 2, 2, 1, 1, 2, 2, 1}; // 4 arrays
  static final int[] CONFOUNDED = {1, 2, 1, 2, 1, 2, 1, 2}; // variety 2 always on dye 2

  // 2 genes x 2 replicate spots; spot noise[c] added to replicate 0 and taken from replicate 1
  static Matrix modelData(double[] noise) {
    Matrix data = new Matrix(4, 8);
    for (int g = 0; g < 2; g++) {
      for (int c = 0; c < 8; c++) {
        // Exactly in the model: gene offset 3, array step 0.7, dye -0.4, variety 1.5.
        double mean = 3 * g + 0.7 * (c / 2) - 0.4 * (c % 2) + (DYESWAP[c] == 2 ? 1.5 : 0);
        data.set(2 * g, c, mean + noise[c]);
        // The replicates' mean stays the model mean, so the noise never enters the fit.
        data.set(2 * g + 1, c, mean - noise[c]);
      }
    }
    return data;
  }

  @Test
  public void fitsArrayDyeVarietyExactly() {
    // No noise: the fit must reproduce the data and leave zero RSS.
    Matrix data = modelData(new double[8]);
    AnovaObject AO = new FitEvveBex().Apply(new DataObject(data, 2), new ModelObject(DYESWAP), 0);
    assertArrayEquals(new double[2], AO.getRss().getColumnPackedCopy(), 1e-9);
    assertArrayEquals(data.getColumnPackedCopy(), AO.getYhat().getColumnPackedCopy(), 1e-9);
  }

  @Test
  public void residualDfOfFullAndRankDeficientDesigns() {
    DataObject DO = new DataObject(modelData(new double[8]), 2);
    // 16 spots; 4 arrays + dye + variety = rank 6, or 5 when the variety is the dye
    assertEquals(10, new FitEvveBex().Apply(DO, new ModelObject(DYESWAP), 0).GetTable().getDF());
    assertEquals(11, new FitEvveBex().Apply(DO, new ModelObject(CONFOUNDED), 0).GetTable().getDF());
  }

  @Test
  public void replicateNoiseIsTheResidual() {
    // Replicate rows share their design row, so the plus and minus deviations are orthogonal to
    // the design and are exactly the residuals.
    double[] noise = {0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8};
    AnovaObject AO = new FitEvveBex().Apply(new DataObject(modelData(noise), 2), new ModelObject(DYESWAP), 0);
    // each column's two spots sit noise[c] above and below the fit: 2 * sum of noise^2
    assertEquals(2 * 2.04, AO.getRss().get(0, 0), 1e-9);
    assertEquals(2 * 2.04, AO.getRss().get(1, 0), 1e-9);
  }
}
