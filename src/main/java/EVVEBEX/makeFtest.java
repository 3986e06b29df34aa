package EVVEBEX;

import Jama.Matrix;

/**
* <P> This class makes an F test to test if the specified null model is correct.</P>
* <P> makeFtest takes DataObject, null ModelObject, alternative ModelObject,
* significane level, number of iterations, shuffle flag and method flag (3 kind of statistics
* that we want to collect) as input.</P>
* <DL>
* <DT><b>DataObject:</b></DT>
* <DD>Input object to FitEvveBex. DataObject contains gene expression.</DD>
* <DT><b>null ModelObject:</b></DT>
* <DD>Input object to FitEvveBex which contains the parameters needed to do the ANOVA 
* F test. Null may be seen as more restrictive.</DD>
* <DT><b>alternative ModelObject:</b></DT>
* <DD>Input object to FitEvveBex which contains the parameters needed to do the ANOVA 
* F test. Alt may be seen as less restrictive.</DD>
* <DT><b>significance level:</b></DT>
* <DD>significance level to apply. 
* </DL>
* <DL>
* <DT><b>Num of iterations:</b></DT>
* <DD>Number of permutations used to build the null distribution of the F statistics.
* The final result of this test is the P-val.
* </DD>
* <DT><b>shuffle flag:</b></DT>
* <DD>shuffle_flag can be either 1, 2, 3 or 4. Shuffle_flag 1 means gene non-specific residual 
* permutation. Shuffle_flag 2 means gene-specific residual permutation. Shuffle_flag 3 means 
* array permutation within group. Shuffle_flag 4 means array admissible permutation within group.
* </DL>
* <DL>
* <DT><b>method flag:</b></DT>
* <DD>method= [1, 2, 3] in makeFtest function. The number "1" means standard F-statistic. 
* The numbers "2" and "3" mean F-statistics with the denominator adjusted by the pooled
* MSE of the alternative model.</DD>
* <DD>
* The input of the object is store in FtestObject to the output which returns to user.</DD>
* </DL>
* <P>Return type is FtestObject.</P>
* makeFtest is core task F test try and catch are not implemented.
*
* @see FitEvveBex
* @see Fmethod
* @see FtestObject
* @see ModelObject
* @see DataObject
**/

public class makeFtest {//makeFtest center

  private int[] grpsz; // num of arrays for each group
  private Matrix eps; // epsilons which will be used in test
  private Matrix adjdata0; // nongenespecific-adjust matrix
  private int rep; // num of replicates
  private int ngenes; // num of genes
  private int narrays; // num of arrays
  private double ngrps; // num of groups
  private int[] arrtype; // group category of each array
  private Matrix ystar; // permuted data used in each iteration
  private Matrix resi; // stands for residual
    public double altMSE;

  Matrix Fstar1;
  Matrix Fstar2;
  Matrix Fstar3;
  Matrix Fobs1;
  Matrix Fobs2;
  Matrix Fobs3;
  Matrix Fstarmax1;
  Matrix Fcritpg1;
  Matrix Pvalpg1;
  Matrix Fcritmax1;
  Matrix Pvalmax1;
  Matrix Fstarmax2;
  Matrix Fcritpg2;
  Matrix Pvalpg2;
  Matrix Fcritmax2;
  Matrix Pvalmax2;
  Matrix Fstarmax3;
  Matrix Fcritpg3;
  Matrix Pvalpg3;
  Matrix Fcritmax3;
  Matrix Pvalmax3;
  Matrix Ptab1;
  Matrix Ptab2;
  Matrix Ptab3;

  public FtestObject ApplyFtest(DataObject DO, ModelObject nullMO, ModelObject altMO, double[] level, int B, int shuffle_flag) {
    int[] method = {1,2,3};
    return ApplyFtest(DO, nullMO, altMO, level, B, shuffle_flag, method);
  }// ApplyFtest

  public FtestObject ApplyFtest(DataObject DO, ModelObject nullMO, ModelObject altMO, double[] level, int B) {
    int[] method = {1,2,3};
    int shuffle_flag = 3;
    return ApplyFtest(DO, nullMO, altMO, level, B, shuffle_flag, method);
  }// ApplyFtest


  public FtestObject ApplyFtest(DataObject DO, ModelObject nullMO, ModelObject altMO, double[] level) {
    int[] method = {1,2,3};
    int shuffle_flag = 3;
    int B = 1000;
    return ApplyFtest(DO, nullMO, altMO, level, B, shuffle_flag, method);
  }// ApplyFtest

  public FtestObject ApplyFtest(DataObject DO, ModelObject nullMO, ModelObject altMO) {
    int[] method = {1,2,3};
    int shuffle_flag = 3;
    int B = 1000;
    double[] level = {0.95};
    return ApplyFtest(DO, nullMO, altMO, level, B, shuffle_flag, method);
  }// ApplyFtest


  /**
   * Core entry point: it fits both models, builds B-1 permutation draws of up to three F
   * statistics, and returns critical values and p-values per gene and across genes. The shorter
   * overloads fill in shuffle flag 3, B = 1000, level 0.95 and all three methods.
   */
  public FtestObject ApplyFtest(DataObject DO, ModelObject nullMO, ModelObject altMO, double[] level, int B, int shuffle_flag, int[] method) {
    FtestObject FTO = new FtestObject();
    MyMatlab MatLab = new MyMatlab();
    rep = DO.getNreps();
    ngenes = DO.getNgenes();
    narrays = DO.getNarrays();
    // Fit the observed data with the null and the alternative model
    FitEvveBex FitMA = new FitEvveBex();
    AnovaObject nullAO0 = FitMA.Apply(DO, nullMO, 0);
    AnovaObject altAO0 = FitMA.Apply(DO, altMO, 0);
    AnovaTable nullAT = nullAO0.GetTable();
    AnovaTable altAT = altAO0.GetTable();
    int altAOdf = altAT.getDF();
    int nullAOdf = nullAT.getDF();
    // The null model must have strictly more residual degrees of freedom than the alternative.
    // Otherwise the numerator degrees of freedom, null - alt, are zero or negative and the F ratio
    // is undefined.
    if (nullAOdf <= altAOdf) {
      throw new IllegalArgumentException("error in model specification null df <= alt df");
    }
    int dfE = ngenes*altAOdf;
    // Pooled alternative residual sum of squares over all genes, divided by ngenes * alt df.
    // Methods 2 and 3 use it in their denominators.
    altMSE = MatLab.Sum(altAO0.getRss().getColumnPackedCopy()) / dfE;
    Matrix Top;
    int Bottom;
    Matrix Top1;
    Matrix B1;
    // Each method block runs only when SumInt finds that method number in the method array, and
    // the output blocks below use the same test.
    if (MatLab.SumInt(method, 1) != 0) {
      Top = nullAO0.getRss().minus(altAO0.getRss());
      Bottom = nullAOdf - altAOdf;
      Top1 = MatLab.Slash(Top, Bottom);
      B1 = MatLab.Slash(altAO0.getRss(), altAOdf);
      Fobs1 = Top1.arrayRightDivide(B1);
      double p = nullAOdf - altAOdf;
      double q = altAOdf;
      // Upper tail of the tabulated F with null-alt and alt degrees of freedom, giving a parametric
      // value alongside the permutation p-value for method 1.
      Ptab1 = new Matrix(ngenes, 1, 1.0).minus(MatLab.FCDF(Fobs1, p, q));
      Fstar1 = new Matrix(ngenes, B);
      Fstar1.setMatrix(0, ngenes - 1, 0, 0, Fobs1);
    }// if (MatLab.SumInt(method, 1) != 0)

    if (MatLab.SumInt(method, 2) != 0) {
      Top = nullAO0.getRss().minus(altAO0.getRss()); //Still need to divide by dfA (i.e. null - alt)
      Bottom = nullAOdf - altAOdf;
      Top1 = MatLab.Slash(Top, Bottom);
      B1 = MatLab.Slash(altAO0.getRss(), altAOdf);
      Matrix B1a = new Matrix(B1.getRowDimension(), B1.getColumnDimension(), altMSE);//V0 needs to be gene-specific
      B1 = B1.plusEquals(B1a);
      B1 = B1.timesEquals(0.5);
      Fobs2 = Top1.arrayRightDivide(B1);
      Fstar2 = new Matrix(ngenes, B);
      Fstar2.setMatrix(0, ngenes - 1, 0, 0, Fobs2);
    }

    if (MatLab.SumInt(method, 3) != 0) {
      Top = nullAO0.getRss().minus(altAO0.getRss()); //Still need to divide by dfA (i.e. null - alt)
      Bottom = nullAOdf - altAOdf;
      Top1 = MatLab.Slash(Top, Bottom);
      Matrix T = new Matrix(Top1.getRowDimension(), Top1.getColumnDimension(), altMSE);//V0 needs to be gene-specific
      Fobs3 = Top1.arrayRightDivide(T);
      Fstar3 = new Matrix(ngenes, B);
      Fstar3.setMatrix(0, ngenes - 1, 0, 0, Fobs3);
    }// if (MatLab.SumInt(method, 3) != 0)

    // Initialize arrtype, grpsz, ngrps for permutation types 3, 4
    //shuffle_flag 1 and 2 are for residual permutation. 3 and 4 for array permutations.
    if (shuffle_flag == 3 | shuffle_flag == 4) {
      adjdata0 = DO.getAdjData();
      int[] t = nullMO.getVarid();
      // Varid is split into two rows, and each column's pair is turned into one code, row0 *
      // max(varid) - 1 + row1. Different pairs get different codes, and Category then maps each
      // distinct code to a group number in arrtype.
      Matrix tmp1 = new Matrix(MatLab.CastInt2Double(t), 2);
      Matrix f = new Matrix(1, tmp1.getColumnDimension(), 1.0);
      Matrix f1 = tmp1.getMatrix(0, 0, 0, tmp1.getColumnDimension() - 1);
      double f2 = MatLab.Max(MatLab.CastInt2Double(t));
      Matrix f3 = f1.times(f2).minus(f);
      Matrix f4 = f3.plus(tmp1.getMatrix(1, 1, 0, tmp1.getColumnDimension() - 1));
      arrtype = MatLab.CastDouble2Int(MatLab.Category(f4.getColumnPackedCopy()));
      ngrps = MatLab.Max(MatLab.CastInt2Double(arrtype)) + 1;
      grpsz = new int[(int) ngrps];
      // grpsz[i] is the number of arrays in group i. The permutation loop relies on it to size the
      // RandPerm or UniDRnd draw, which must match the positions returned by FindInt.
      for (int i = 0; i < ngrps; i++) {
        grpsz[i] = MatLab.SumInt(arrtype, i);
      }
    } else if (shuffle_flag == 1 | shuffle_flag == 2) {
      eps = DO.getAdjData().minus(nullAO0.getYhat());
      // the gene-specific permutation fills the residual block by block
      resi = new Matrix(eps.getRowDimension(), eps.getColumnDimension());
    } else {
      // Only flags 1 to 4 are accepted. This check runs before the loop, so a bad flag fails
      // before any permutation work is done.
      throw new IllegalArgumentException("Unrecognized shuffle flag!");
    }

    Matrix data0 = DO.getAdjData(); // the caller's data, given back after the loop
    System.out.println("Enter loop for " + B + " permutations");
    Matrix ldx;
    // Column 0 of each Fstar matrix already holds the observed statistics, so the permutation loop
    // starts at b = 1 and fills only columns 1 to B-1. The observed value is therefore counted as
    // one of the B draws of the null distribution.
    for (int b = 1; b < B; b++) {
      if (shuffle_flag == 3 | shuffle_flag == 4) {
        // arrays permutations within group
        int[] t = new int[narrays];
        for (int i = 0; i < narrays; i++) {
          t[i] = i + 1;
        }
        Matrix tM = new Matrix(MatLab.CastInt2Double(t), 1);
        // Recomputed from arrtype, which is not changed inside the loop, so it keeps the value set
        // before the loop.
        ngrps = MatLab.Max(MatLab.CastInt2Double(arrtype)) + 1;
        for (int i = 0; i < ngrps; i++) {
          int[] tmpArr = MatLab.FindInt(arrtype, i);
          Matrix tmp = new Matrix(MatLab.CastInt2Double(tmpArr), 1).plus(new Matrix(1, tmpArr.length, 1.0));
          if (shuffle_flag == 3) {
            int[] tmpcopy = MatLab.RandPerm(grpsz[i]);
            tmp = tmp.getMatrix(0, 0, tmpcopy);
          } else {
            tmp = tmp.getMatrix(0, 0, MatLab.CastDouble2Int(MatLab.UniDRnd(grpsz[i], 1, grpsz[i]).getColumnPackedCopy()));
          }// else
          // Only the positions of group i are rewritten, so arrays are exchanged only with arrays
          // of the same group. Under flag 4, UniDRnd draws with replacement, so an array can
          // appear more than once in a group.
          tM.setMatrix(0, 0, MatLab.FindInt(arrtype, i), tmp);
          t = MatLab.CastDouble2Int(tM.getColumnPackedCopy());
        }// ngrps
        Matrix t2 = new Matrix(2, narrays, 0.0);
        // dye-swap is the program here
        double[] arr1 = new double[narrays];
        double[] arr2 = new double[narrays];
        for (int i = 0; i < narrays; i++) {
          arr1[i] = 2 * t[i] - 2;
          arr2[i] = 2 * t[i] - 1;
        }// narrays*2
        Matrix arr1M = new Matrix(arr1, 1);
        t2.setMatrix(0, 0, 0, narrays - 1, arr1M);
        Matrix arr2M = new Matrix(arr2, 1);
        t2.setMatrix(1, 1, 0, narrays - 1, arr2M);
        double[] t2arr = t2.getColumnPackedCopy();
        Matrix t2M = new Matrix(t2arr, narrays * 2);
        Matrix sample_idx = t2M.transpose();
        double[] sample_idxArr = sample_idx.getColumnPackedCopy();
        ystar = adjdata0.getMatrix(0, adjdata0.getRowDimension() - 1, MatLab.CastDouble2Int(sample_idxArr));
      } else {
        if (shuffle_flag == 1) {
          // 1 stands for residual permutations
          ldx = new Matrix(MatLab.CastInt2Double(MatLab.RandPerm(rep * ngenes * 2 * narrays)), rep * ngenes);
          resi = MatLab.SubMatrix(eps, ldx);
        } else if (shuffle_flag == 2) {
          //gene-specific residual permutations
          ldx = new Matrix(MatLab.CastInt2Double(MatLab.RandPerm(rep * 2 * narrays)), rep);
          for (int igene = 0; igene < ngenes; igene++) {
            Matrix tmpEps = eps.getMatrix(rep * igene, rep * (igene + 1) - 1, 0, eps.getColumnDimension() - 1);
            resi.setMatrix(rep * igene, rep * (igene + 1) - 1, 0, resi.getColumnDimension() - 1, MatLab.SubMatrix(tmpEps, ldx));
          }// for loop igene
        }
        // shuffle_flag == 1 | shuffle_flag == 2
        ystar = nullAO0.getYhat().plus(resi);
      }

      // MakeFtest task is from here
    DO.setAdjData(ystar);
		DO.setColmeans(MatLab.Mean(ystar));
		FitEvveBex FMA = new FitEvveBex();
      AnovaObject nullAO = FMA.Apply(DO, nullMO, 0);
      AnovaObject altAO = FMA.Apply(DO, altMO, 0);

      // Recomputed on every draw from the permuted fit, using the same dfE as the observed
      // statistic.
      altMSE = MatLab.Sum(altAO.getRss().getColumnPackedCopy()) / dfE;
      if (MatLab.SumInt(method, 1) != 0) {
        Top = nullAO.getRss().minus(altAO.getRss());
        Bottom = nullAO.GetTable().getDF() - altAO.GetTable().getDF();
        Top1 = MatLab.Slash(Top, Bottom);
        B1 = MatLab.Slash(altAO.getRss(), altAO.GetTable().getDF());
        Matrix M = Top1.arrayRightDivide(B1);
        Fstar1.setMatrix(0, Fstar1.getRowDimension() - 1, b, b, M);
      }
      if (MatLab.SumInt(method, 2) != 0) {
        Top = nullAO.getRss().minus(altAO.getRss()); //Still need to divide by dfA (i.e. null - alt)
        Bottom = nullAO.GetTable().getDF() - altAO.GetTable().getDF();
        Top1 = MatLab.Slash(Top, Bottom);
        B1 = MatLab.Slash(altAO.getRss(), altAO.GetTable().getDF());
        Matrix B1a = new Matrix(B1.getRowDimension(), B1.getColumnDimension(), altMSE);//V0 needs to be gene-specific
        B1 = B1.plusEquals(B1a);
        B1 = B1.timesEquals(0.5);
        Matrix M = Top1.arrayRightDivide(B1);
        Fstar2.setMatrix(0, Fstar2.getRowDimension() - 1, b, b, M);
      }
      if (MatLab.SumInt(method, 3) != 0) {
        Top = nullAO.getRss().minus(altAO.getRss()); //Still need to divide by dfA (i.e. null - alt)
        Bottom = nullAO.GetTable().getDF() - altAO.GetTable().getDF();
        Top1 = MatLab.Slash(Top, Bottom);
        Matrix T = new Matrix(Top1.getRowDimension(), Top1.getColumnDimension(), altMSE);//V0 needs to be gene-specific
        Matrix M = Top1.arrayRightDivide(T);
        Fstar3.setMatrix(0, Fstar3.getRowDimension() - 1, b, b, M);
      }
    }// End of loops for permuatations
    DO.setAdjData(data0);
    DO.setColmeans(MatLab.Mean(data0));
    System.out.println("End of  loop for " + B + " permutations");

    double[] idx = new double[level.length];
    for (int i = 0; i < level.length; i++) {
      // For each level, find which permutation to pick up the cutoff value.
      // Here we need to remember that all arrays start at 0, not 1.
      idx[i] = Math.ceil(level[i] * B);
      idx[i] = idx[i] - 1;

    }//level.length
    // Stops when the chosen column would be B - 1, the last column of the B permutation
    // statistics: the critical value would be the largest draw itself.
    if (MatLab.Max(idx) == B - 1) {
      throw new IllegalArgumentException("'F test: You donnot have enough permutation iteration. Errors may happen!';");
    }

    if (MatLab.SumInt(method, 1) != 0) {

      // Max takes each permutation column's largest value across genes. The result is sorted
      // before Fcritmax1 reads the level columns from it.
      Fstarmax1 = MatLab.Max(Fstar1); // along second dim take the largest
      // Sorts each gene's row from low to high, so that the idx columns are the critical values at
      // each level.
      Fstar1 = MatLab.Sort(Fstar1.transpose()).transpose();
      // sort from low to high
      Fstarmax1 = MatLab.Sort(Fstarmax1.transpose()).transpose();
      // sort from low to high
      Fcritpg1 = Fstar1.getMatrix(0, Fstar1.getRowDimension() - 1, MatLab.CastDouble2Int(idx));
      // pick up the level column
      // Fobs1 is repeated B times and compared with the permuted statistics
      Matrix FM = MatLab.RepMatHorz(Fobs1, B);
      // For each gene, this counts the columns (observed plus permutations) where Larger holds for
      // Fobs against the permuted statistic. The p-value is 1 - count/B. For example, 990 of 1000
      // gives 0.01.
      Matrix FM1 = MatLab.Larger(FM, Fstar1);
      Matrix FM2 = FM1.transpose();

      double[] FM_Sum = MatLab.Sum(FM2);
      double[] FM3 = new double[FM_Sum.length];
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalpg1 = new Matrix(FM3, 1);
      // Pval have prob data.
      Fcritmax1 = MatLab.SubMatrix(Fstarmax1, idx);
      // Same count, but against the sorted per-draw maxima over all genes, repeated for each gene,
      // giving a p-value adjusted across genes.
      FM1 = MatLab.Larger(FM, MatLab.RepMatVert(Fstarmax1, ngenes));
      FM_Sum = MatLab.Sum(FM1.transpose());
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalmax1 = new Matrix(FM3, 1);
    }

    if (MatLab.SumInt(method, 2) != 0) {
      Fstarmax2 = MatLab.Max(Fstar2);
      Fstar2 = MatLab.Sort(Fstar2.transpose()).transpose();
      // sort from low to high
      Fstarmax2 = MatLab.Sort(Fstarmax2.transpose()).transpose();
      // sort from low to high
      Fcritpg2 = Fstar2.getMatrix(0, Fstar2.getRowDimension() - 1, MatLab.CastDouble2Int(idx));
      Matrix FM = MatLab.RepMatHorz(Fobs2, B);
      Matrix FM1 = MatLab.Larger(FM, Fstar2);
      Matrix FM2 = FM1.transpose();

      double[] FM_Sum = MatLab.Sum(FM2);
      double[] FM3 = new double[FM_Sum.length];
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalpg2 = new Matrix(FM3, 1);
      Fcritmax2 = MatLab.SubMatrix(Fstarmax2, idx);
      FM1 = MatLab.Larger(FM, MatLab.RepMatVert(Fstarmax2, ngenes));
      FM_Sum = MatLab.Sum(FM1.transpose());
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalmax2 = new Matrix(FM3, 1);
    }

    if (MatLab.SumInt(method, 3) != 0) {
      Fstarmax3 = MatLab.Max(Fstar3);
      Fstar3 = MatLab.Sort(Fstar3.transpose()).transpose();
      // sort from low to high
      Fstarmax3 = MatLab.Sort(Fstarmax3.transpose()).transpose();
      // sort from low to high
      Fcritpg3 = Fstar3.getMatrix(0, Fstar3.getRowDimension() - 1, MatLab.CastDouble2Int(idx));
      Matrix FM = MatLab.RepMatHorz(Fobs3, B);
      Matrix FM1 = MatLab.Larger(FM, Fstar3);
      Matrix FM2 = FM1.transpose();
      double[] FM_Sum = MatLab.Sum(FM2);
      double[] FM3 = new double[FM_Sum.length];
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalpg3 = new Matrix(FM3, 1);
      Fcritmax3 = MatLab.SubMatrix(Fstarmax3, idx);
      FM1 = MatLab.Larger(FM, MatLab.RepMatVert(Fstarmax3, ngenes));
      FM_Sum = MatLab.Sum(FM1.transpose());
      for (int i = 0; i < FM_Sum.length; i++) {
        FM3[i] = 1 - FM_Sum[i] / B;
      }
      Pvalmax3 = new Matrix(FM3, 1);
    }
    FTO.setSigLevel(level);
    FTO.setnIteration(B);
    FTO.setShuffleFlag(shuffle_flag);
    FTO.setMethod(method);
    FTO.setNullModel(nullMO);
    FTO.setAltModel(altMO);
    FTO.setNullVarid(nullMO.getVarid());
    FTO.setAltVarid(altMO.getVarid());
    if (MatLab.SumInt(method, 1) != 0) {
      Fmethod F1 = new Fmethod(Fobs1, Fcritpg1, Pvalpg1, Fcritmax1, Pvalmax1, Ptab1);
      FTO.setF1(F1);
    }
    if (MatLab.SumInt(method, 2) != 0) {
      Fmethod F2 = new Fmethod(Fobs2, Fcritpg2, Pvalpg2, Fcritmax2, Pvalmax2, Ptab2);
      FTO.setF2(F2);
    }
    if (MatLab.SumInt(method, 3) != 0) {
      Fmethod F3 = new Fmethod(Fobs3, Fcritpg3, Pvalpg3, Fcritmax3, Pvalmax3, Ptab3);
      FTO.setF3(F3);
    }


	return FTO;
  }//FtestObject

}// makeFtest center
