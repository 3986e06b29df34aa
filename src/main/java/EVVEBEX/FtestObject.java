/*
 * Holds one run's settings and results. Setters record the significance levels, the permutation
 * count, the shuffle flag, the chosen statistics, both models with their variety ids, and up to
 * three Fmethod results. Only the three Fmethod results can be read back. A statistic that was not
 * requested leaves its field null, so its getter returns null.
 */
package EVVEBEX;

/** What makeFtest returns: its inputs and one Fmethod per statistic asked for. */
public class FtestObject {

  private double[] level; // significance levels
  private int B; // num of permutations
  /**
   * Selects the resampling scheme; the tests pass values 1 to 4, and makeFtest refuses 5.
   */
  private int shuffle_flag;
  private int[] method;
  private ModelObject nullMO;
  private ModelObject altMO;
  private int[] nullVarid;
  private int[] altVarid;
  private Fmethod F1;
  private Fmethod F2;
  private Fmethod F3;

  public void setSigLevel(double[] level) {
    this.level = level;
  }

  public void setnIteration(int B) {
    this.B = B;
  }

  public void setShuffleFlag(int shuffle_flag) {
    this.shuffle_flag = shuffle_flag;
  }

  public void setMethod(int[] method) {
    this.method = method;
  }

  public void setNullModel(ModelObject nullMO) {
    this.nullMO = nullMO;
  }

  public void setAltModel(ModelObject altMO) {
    this.altMO = altMO;
  }

  public void setNullVarid(int[] nullVarid) {
    this.nullVarid = nullVarid;
  }

  public void setAltVarid(int[] altVarid) {
    this.altVarid = altVarid;
  }

  public void setF1(Fmethod F1) {
    this.F1 = F1;
  }

  public void setF2(Fmethod F2) {
    this.F2 = F2;
  }

  public void setF3(Fmethod F3) {
    this.F3 = F3;
  }

  public Fmethod getF1() {
    return F1;
  }

  public Fmethod getF2() {
    return F2;
  }

  public Fmethod getF3() {
    return F3;
  }
}
