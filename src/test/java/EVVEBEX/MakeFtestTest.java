/*
 * Checks makeFtest.ApplyFtest on simulated data with 6 genes and 12 arrays. Under each of the four
 * shuffle flags, a gene with a strong variety effect must get small p-values and a gene without
 * one must not. The observed statistics are rebuilt from two FitEvveBex fits: F1 divides by the
 * gene's own mean square, F3 by the mean square pooled over genes, and F2 by the average of the
 * two. The three-argument call with defaults must give the same Fobs as the explicit call, and
 * swapped models, flag 5 and B = 10 must be refused.
 */
package EVVEBEX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import Jama.Matrix;
import org.apache.commons.math3.distribution.FDistribution;
import org.junit.Test;

public class MakeFtestTest {

  // 12 arrays: 0-3 carry variety 3 on dye 1, 4-7 varieties 1/2, 8-11 dye-swapped 2/1
  static final int[] ALT = {3, 1, 3, 1, 3, 1, 3, 1, 1, 2, 1, 2, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1};
  // varieties 1 and 2 merged (as 2), 3 as 1: groups are arrays 0-3 and arrays 4-11, the last one
  static final int[] NULL = {1, 2, 1, 2, 1, 2, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
  static final int NGENES = 6, NREPS = 2;

  // gene 0: variety 2 above 1; gene 1: variety 3 above the others; genes 2-5: no variety effect
  static DataObject data() {
    // Seed 7 fixes the data, so every test sees the same genes.
    Random rnd = new Random(7);
    Matrix data = new Matrix(NGENES * NREPS, ALT.length);
    for (int g = 0; g < NGENES; g++) {
      for (int j = 0; j < ALT.length / 2; j++) {
        // One array effect is drawn per gene and array, and both dye columns and their replicate
        // spots share it.
        double array = rnd.nextGaussian();
        for (int c = 2 * j; c < 2 * j + 2; c++) {
          // For example, gene 1 in column 0 (variety 3, dye 1) has mean 5 + array + 3, and gene 0
          // in column 9 (variety 2, dye 2) has mean 5 + array + 0.3 + 1.
          double mean = 5 + array + 0.3 * (c % 2) + (g == 0 && ALT[c] == 2 ? 1 : 0) + (g == 1 && ALT[c] == 3 ? 3 : 0);
          for (int r = 0; r < NREPS; r++) {
            data.set(g * NREPS + r, c, mean + 0.2 * rnd.nextGaussian());
          }
        }
      }
    }
    return new DataObject(data, NREPS);
  }

  static FtestObject run(DataObject DO, int B, int flag, int[] method) {
    // With a single level, every critical-value matrix has one column, which is read below as
    // column 0.
    return new makeFtest().ApplyFtest(DO, new ModelObject(NULL), new ModelObject(ALT), new double[] {0.95}, B, flag, method);
  }

  // a strong variety effect gives small p-values; a gene without one does not
  static Fmethod checkShuffle(int flag) {
    Fmethod F = run(data(), 200, flag, new int[] {1}).getF1();
    // Gene 0's one-unit effect stands well above the spot noise of 0.2, while gene 4 has no
    // effect; Pvalpg and Pvalmax are 1 x ngenes, so they are read at (0, g).
    assertTrue(F.getPvalpg().get(0, 0) < 0.15 && F.getPvalmax().get(0, 0) < 0.15);
    assertTrue(F.getPvalpg().get(0, 4) > 0.2 && F.getPvalmax().get(0, 4) > 0.2);
    return F;
  }

  @Test
  public void residualsPermutedOverAllGenes() {
    checkShuffle(1);
  }

  @Test
  public void residualsPermutedGeneByGene() {
    checkShuffle(2);
  }

  // a draw that moves a variety-3 array out of its group inflates gene 1's critical value
  @Test
  public void arraysPermutedWithinGroups() {
    assertTrue(checkShuffle(3).getFcritpg().get(1, 0) < 10);
  }

  @Test
  public void arraysDrawnWithReplacementWithinGroups() {
    assertTrue(checkShuffle(4).getFcritpg().get(1, 0) < 10);
  }

  @Test
  public void statisticsFromTheFits() {
    DataObject DO = data();
    AnovaObject nullAO = new FitEvveBex().Apply(DO, new ModelObject(NULL), 0);
    AnovaObject altAO = new FitEvveBex().Apply(DO, new ModelObject(ALT), 0);
    // There are 48 spots. The null design has rank 14 and the alternative has rank 15, so dfN =
    // 34, dfA = 33 and the numerator has 1 df.
    int dfN = nullAO.GetTable().getDF(), dfA = altAO.GetTable().getDF();
    double num = (nullAO.getRss().get(0, 0) - altAO.getRss().get(0, 0)) / (dfN - dfA);
    double mse = altAO.getRss().get(0, 0) / dfA;
    // This is the mean over genes of each gene's residual mean square under the alternative.
    double pooled = new MyMatlab().Sum(altAO.getRss().getColumnPackedCopy()) / (NGENES * dfA);
    FtestObject FTO = run(DO, 20, 3, new int[] {1, 2, 3});
    assertEquals(num / mse, FTO.getF1().getFobs().get(0, 0), 1e-9);
    assertEquals(num / ((mse + pooled) / 2), FTO.getF2().getFobs().get(0, 0), 1e-9);
    assertEquals(num / pooled, FTO.getF3().getFobs().get(0, 0), 1e-9);
    // The upper tail of F(dfN - dfA, dfA) at gene 0's F1.
    double ptab = 1 - new FDistribution(dfN - dfA, dfA).cumulativeProbability(num / mse);
    assertEquals(ptab, FTO.getF1().getPtab().get(0, 0), 1e-12);
    // the strong gene beats most draws, and the across-gene critical value is at least every gene's own
    for (Fmethod F : new Fmethod[] {FTO.getF1(), FTO.getF2(), FTO.getF3()}) {
      assertTrue(F.getPvalpg().get(0, 0) < 0.5);
      assertTrue(F.getFcritmax().get(0, 0) >= new MyMatlab().Max(F.getFcritpg().getColumnPackedCopy()));
    }
    // Only F2 is asked for, so the other two results stay null.
    FTO = run(DO, 20, 3, new int[] {2});
    assertNull(FTO.getF1());
    assertNull(FTO.getF3());
    assertEquals(num / ((mse + pooled) / 2), FTO.getF2().getFobs().get(0, 0), 1e-9);
  }

  @Test
  public void defaultsAndASecondCallGiveTheSameFobs() {
    DataObject DO = data();
    // Fobs comes from the two fits alone, so it does not depend on the levels, B or flag that the
    // defaults supply.
    double[] first = new makeFtest().ApplyFtest(DO, new ModelObject(NULL), new ModelObject(ALT)).getF1().getFobs().getColumnPackedCopy();
    double[] second = run(DO, 20, 1, new int[] {1}).getF1().getFobs().getColumnPackedCopy();
    assertArrayEquals(first, second, 1e-9);
  }

  @Test
  public void refusals() {
    DataObject DO = data();
    // Swapped models, flag 5 and B = 10 are refused, while B = 20 with flags 1 to 4 is accepted.
    assertThrows(IllegalArgumentException.class, () -> new makeFtest().ApplyFtest(DO, new ModelObject(ALT), new ModelObject(NULL)));
    assertThrows(IllegalArgumentException.class, () -> run(DO, 20, 5, new int[] {1}));
    assertThrows(IllegalArgumentException.class, () -> run(DO, 10, 3, new int[] {1}));
  }
}
