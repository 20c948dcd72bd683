/*
 * Holds a table of symbol versions 1 to 40, each with four error-correction layouts that split the
 * codewords into groups of equal blocks. forVersion looks a version up by number, and the
 * constructor derives the total codeword count from the first layout. Each EcBlocks gives one
 * error-correction codeword count shared by all its BlockSpec groups. Each BlockSpec gives how
 * many blocks there are and how many data codewords each block holds.
 */
package app.core;

public final class QrVersion {

  /**
   * One-based number, matching the slot after the array index: VERSIONS[k] holds version k + 1.
   */
  public final int versionNumber;

  /**
   * Sum over all blocks of data plus error-correction codewords, taken from the first layout only.
   */
  public final int totalCodewords;

  /**
   * Four layouts in the order each table row passes them; callers pick one by index.
   */
  public final EcBlocks[] ecBlocks;

  /**
   * ecBlocks must hold at least one layout, or the read of element 0 throws
   * ArrayIndexOutOfBoundsException.
   */
  public QrVersion(int versionNumber, EcBlocks... ecBlocks) {
    this.versionNumber = versionNumber;
    this.ecBlocks = ecBlocks;
    // Data plus error-correction codewords of every block, taken from the first level.
    int total = 0;
    EcBlocks ec = ecBlocks[0];
    int ecCount = ec.ecCodewordsPerBlock;
    for (BlockSpec rb : ec.groups)
      total += rb.count * (rb.dataCodewords + ecCount);
    this.totalCodewords = total;
  }

  public static QrVersion forVersion(int versionNumber) {
    // Anything outside 1..40 throws with no message, before the array is indexed.
    if (versionNumber < 1 || versionNumber > 40) throw new IllegalArgumentException();
    return VERSIONS[versionNumber - 1];
  }



  /**
   * One error-correction layout: every block in every group gets ecCodewordsPerBlock extra
   * codewords.
   */
  public static final class EcBlocks {

    public final int ecCodewordsPerBlock;

    /**
     * Usually one group, or two whose data sizes differ by one codeword, such as rb(2, 15) and
     * rb(2, 16).
     */
    public final BlockSpec[] groups;

    public EcBlocks(int ecCodewordsPerBlock, BlockSpec... groups) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.groups = groups;
    }
  }

  /**
   * count blocks, each carrying dataCodewords data codewords.
   */
  public static final class BlockSpec {

    public final int count;
    public final int dataCodewords;

    public BlockSpec(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }
  }

  @Override
  public final String toString() {
    return String.valueOf(versionNumber);
  }

  /**
   * Short factories that keep each table row on one line.
   */
  private static BlockSpec rb(int count, int dataCodewords) {
    return new BlockSpec(count, dataCodewords);
  }
  private static QrVersion v(int n, EcBlocks ec1, EcBlocks ec2, EcBlocks ec3, EcBlocks ec4) {
    return new QrVersion(n, ec1, ec2, ec3, ec4);
  }

  private static EcBlocks ec(int ecPerBlock, BlockSpec... groups) {
    return new EcBlocks(ecPerBlock, groups);
  }

  /**
   * Rows must stay in ascending version order with no gaps, because forVersion indexes by
   * versionNumber - 1. The array is filled at class initialisation and needs no other static
   * state.
   */
  public static final QrVersion[] VERSIONS = {
    v(1, ec(7,  rb(1, 19)), ec(10, rb(1, 16)), ec(13, rb(1, 13)), ec(17, rb(1, 9))),
    v(2, ec(10, rb(1, 34)), ec(16, rb(1, 28)), ec(22, rb(1, 22)), ec(28, rb(1, 16))),
    v(3, ec(15, rb(1, 55)), ec(26, rb(1, 44)), ec(18, rb(2, 17)), ec(22, rb(2, 13))),
    v(4, ec(20, rb(1, 80)), ec(18, rb(2, 32)), ec(26, rb(2, 24)), ec(16, rb(4, 9))),
    v(5, ec(26, rb(1, 108)), ec(24, rb(2, 43)), ec(18, rb(2, 15), rb(2, 16)), ec(22, rb(2, 11), rb(2, 12))),
    v(6, ec(18, rb(2, 68)), ec(16, rb(4, 27)), ec(24, rb(4, 19)), ec(28, rb(4, 15))),
    v(7, ec(20, rb(2, 78)), ec(18, rb(4, 31)), ec(18, rb(2, 14), rb(4, 15)), ec(26, rb(4, 13), rb(1, 14))),
    v(8, ec(24, rb(2, 97)), ec(22, rb(2, 38), rb(2, 39)), ec(22, rb(4, 18), rb(2, 19)), ec(26, rb(4, 14), rb(2, 15))),
    v(9, ec(30, rb(2, 116)), ec(22, rb(3, 36), rb(2, 37)), ec(20, rb(4, 16), rb(4, 17)), ec(24, rb(4, 12), rb(4, 13))),
    v(10, ec(18, rb(2, 68), rb(2, 69)), ec(26, rb(4, 43), rb(1, 44)), ec(24, rb(6, 19), rb(2, 20)), ec(28, rb(6, 15), rb(2, 16))),
    v(11, ec(20, rb(4, 81)), ec(30, rb(1, 50), rb(4, 51)), ec(28, rb(4, 22), rb(4, 23)), ec(24, rb(3, 12), rb(8, 13))),
    v(12, ec(24, rb(2, 92), rb(2, 93)), ec(22, rb(6, 36), rb(2, 37)), ec(26, rb(4, 20), rb(6, 21)), ec(28, rb(7, 14), rb(4, 15))),
    v(13, ec(26, rb(4, 107)), ec(22, rb(8, 37), rb(1, 38)), ec(24, rb(8, 20), rb(4, 21)), ec(22, rb(12, 11), rb(4, 12))),
    v(14, ec(30, rb(3, 115), rb(1, 116)), ec(24, rb(4, 40), rb(5, 41)), ec(20, rb(11, 16), rb(5, 17)), ec(24, rb(11, 12), rb(5, 13))),
    v(15, ec(22, rb(5, 87), rb(1, 88)), ec(24, rb(5, 41), rb(5, 42)), ec(30, rb(5, 24), rb(7, 25)), ec(24, rb(11, 12), rb(7, 13))),
    v(16, ec(24, rb(5, 98), rb(1, 99)), ec(28, rb(7, 45), rb(3, 46)), ec(24, rb(15, 19), rb(2, 20)), ec(30, rb(3, 15), rb(13, 16))),
    v(17, ec(28, rb(1, 107), rb(5, 108)), ec(28, rb(10, 46), rb(1, 47)), ec(28, rb(1, 22), rb(15, 23)), ec(28, rb(2, 14), rb(17, 15))),
    v(18, ec(30, rb(5, 120), rb(1, 121)), ec(26, rb(9, 43), rb(4, 44)), ec(28, rb(17, 22), rb(1, 23)), ec(28, rb(2, 14), rb(19, 15))),
    v(19, ec(28, rb(3, 113), rb(4, 114)), ec(26, rb(3, 44), rb(11, 45)), ec(26, rb(17, 21), rb(4, 22)), ec(26, rb(9, 13), rb(16, 14))),
    v(20, ec(28, rb(3, 107), rb(5, 108)), ec(26, rb(3, 41), rb(13, 42)), ec(30, rb(15, 24), rb(5, 25)), ec(28, rb(15, 15), rb(10, 16))),
    v(21, ec(28, rb(4, 116), rb(4, 117)), ec(26, rb(17, 42)), ec(28, rb(17, 22), rb(6, 23)), ec(30, rb(19, 16), rb(6, 17))),
    v(22, ec(28, rb(2, 111), rb(7, 112)), ec(28, rb(17, 46)), ec(30, rb(7, 24), rb(16, 25)), ec(24, rb(34, 13))),
    v(23, ec(30, rb(4, 121), rb(5, 122)), ec(28, rb(4, 47), rb(14, 48)), ec(30, rb(11, 24), rb(14, 25)), ec(30, rb(16, 15), rb(14, 16))),
    v(24, ec(30, rb(6, 117), rb(4, 118)), ec(28, rb(6, 45), rb(14, 46)), ec(30, rb(11, 24), rb(16, 25)), ec(30, rb(30, 16), rb(2, 17))),
    v(25, ec(26, rb(8, 106), rb(4, 107)), ec(28, rb(8, 47), rb(13, 48)), ec(30, rb(7, 24), rb(22, 25)), ec(30, rb(22, 15), rb(13, 16))),
    v(26, ec(28, rb(10, 114), rb(2, 115)), ec(28, rb(19, 46), rb(4, 47)), ec(28, rb(28, 22), rb(6, 23)), ec(30, rb(33, 16), rb(4, 17))),
    v(27, ec(30, rb(8, 122), rb(4, 123)), ec(28, rb(22, 45), rb(3, 46)), ec(30, rb(8, 23), rb(26, 24)), ec(30, rb(12, 15), rb(28, 16))),
    v(28, ec(30, rb(3, 117), rb(10, 118)), ec(28, rb(3, 45), rb(23, 46)), ec(30, rb(4, 24), rb(31, 25)), ec(30, rb(11, 15), rb(31, 16))),
    v(29, ec(30, rb(7, 116), rb(7, 117)), ec(28, rb(21, 45), rb(7, 46)), ec(30, rb(1, 23), rb(37, 24)), ec(30, rb(19, 15), rb(26, 16))),
    v(30, ec(30, rb(5, 115), rb(10, 116)), ec(28, rb(19, 47), rb(10, 48)), ec(30, rb(15, 24), rb(25, 25)), ec(30, rb(23, 15), rb(25, 16))),
    v(31, ec(30, rb(13, 115), rb(3, 116)), ec(28, rb(2, 46), rb(29, 47)), ec(30, rb(42, 24), rb(1, 25)), ec(30, rb(23, 15), rb(28, 16))),
    v(32, ec(30, rb(17, 115)), ec(28, rb(10, 46), rb(23, 47)), ec(30, rb(10, 24), rb(35, 25)), ec(30, rb(19, 15), rb(35, 16))),
    v(33, ec(30, rb(17, 115), rb(1, 116)), ec(28, rb(14, 46), rb(21, 47)), ec(30, rb(29, 24), rb(19, 25)), ec(30, rb(11, 15), rb(46, 16))),
    v(34, ec(30, rb(13, 115), rb(6, 116)), ec(28, rb(14, 46), rb(23, 47)), ec(30, rb(44, 24), rb(7, 25)), ec(30, rb(59, 16), rb(1, 17))),
    v(35, ec(30, rb(12, 121), rb(7, 122)), ec(28, rb(12, 47), rb(26, 48)), ec(30, rb(39, 24), rb(14, 25)), ec(30, rb(22, 15), rb(41, 16))),
    v(36, ec(30, rb(6, 121), rb(14, 122)), ec(28, rb(6, 47), rb(34, 48)), ec(30, rb(46, 24), rb(10, 25)), ec(30, rb(2, 15), rb(64, 16))),
    v(37, ec(30, rb(17, 122), rb(4, 123)), ec(28, rb(29, 46), rb(14, 47)), ec(30, rb(49, 24), rb(10, 25)), ec(30, rb(24, 15), rb(46, 16))),
    v(38, ec(30, rb(4, 122), rb(18, 123)), ec(28, rb(13, 46), rb(32, 47)), ec(30, rb(48, 24), rb(14, 25)), ec(30, rb(42, 15), rb(32, 16))),
    v(39, ec(30, rb(20, 117), rb(4, 118)), ec(28, rb(40, 47), rb(7, 48)), ec(30, rb(43, 24), rb(22, 25)), ec(30, rb(10, 15), rb(67, 16))),
    v(40, ec(30, rb(19, 118), rb(6, 119)), ec(28, rb(18, 47), rb(31, 48)), ec(30, rb(34, 24), rb(34, 25)), ec(30, rb(20, 15), rb(61, 16))),
  };

}
