/*
 * Holds fixed groups of integer identifiers as public static final arrays, one field per group,
 * with no methods of its own. Some groups are empty, and some values appear in more than one
 * group, for example 2130903139 in both attrSet7 and attrSet8. Within each non-empty array the
 * values run in ascending order.
 */
package app.core;

/**
 * Only static fields are declared, so the class is used through its fields without creating an
 * instance.
 */
public final class AttrIds2 {
    public static final int[] attrSet0 = new int[]{
        2130903689,
        2130903690,
        2130903691,
    };
    /**
     * An empty array has length zero, so a loop over it runs no iterations.
     */
    public static final int[] attrSet1 = new int[]{};
    public static final int[] attrSet2 = new int[]{};
    public static final int[] attrSet3 = new int[] {
        2130903195,
    };
    public static final int[] attrSet4 = new int[] {};
    public static final int[] attrSet5 = new int[] {
        2130903236,
        2130903239,
    };
    public static final int[] attrSet6 = new int[] {
        2130903237,
        2130903752,
        2130903925,
    };
    public static final int[] attrSet7 = new int[] {
        2130903139,
        2130903140,
    };
    public static final int[] attrSet8 = new int[]{
        2130903139,
    };
    /**
     * Mixes values from two ranges with the smaller ones first, which keeps the ascending order.
     */
    public static final int[] attrSet9 = new int[]{
        16843017,
        16843264,
        2130903535,
    };
    public static final int[] attrSet10 = new int[]{};
    public static final int[] attrSet11 = new int[]{
        16842766,
        2130903202,
        2130903924,
        2130903957,
    };
    public static final int[] attrSet12 = new int[]{};
    public static final int[] attrSet13 = new int[]{};
    public static final int[] attrSet14 = new int[]{
        2130903926,
        2130903934,
    };
    public static final int[] attrSet15 = new int[]{
        16843958,
        16844159,
        2130903698,
    };
    public static final int[] attrSet16 = new int[]{
        2130903717,
        2130903719,
        2130903837,
        2130904057,
        2130904183,
    };
    public static final int[] attrSet17 = new int[]{
        2130903752,
    };
    public static final int[] attrSet18 = new int[]{
        2130903146,
    };
    /**
     * Ten values in a consecutive run, except that 2130903352 is left out.
     */
    public static final int[] attrSet19 = new int[]{
        2130903347,
        2130903348,
        2130903349,
        2130903350,
        2130903351,
        2130903353,
        2130903354,
        2130903355,
        2130903356,
        2130903357,
    };
    public static final int[] attrSet20 = new int[]{};
    public static final int[] attrSet21 = new int[]{};
    /**
     * The largest group, with 27 values; 2130904091 and 2130904094 are skipped, so the run is not
     * contiguous.
     */
    public static final int[] attrSet22 = new int[]{
        2130904069,
        2130904070,
        2130904071,
        2130904072,
        2130904073,
        2130904074,
        2130904075,
        2130904076,
        2130904077,
        2130904078,
        2130904079,
        2130904080,
        2130904081,
        2130904082,
        2130904083,
        2130904084,
        2130904085,
        2130904086,
        2130904087,
        2130904088,
        2130904089,
        2130904090,
        2130904092,
        2130904093,
        2130904095,
        2130904096,
        2130904097,
    };
    public static final int[] attrSet23 = new int[]{};
    public static final int[] attrSet24 = new int[]{
        2130904146,
    };
    public static final int[] attrSet25 = new int[]{};
    /**
     * Three values with the smaller one first, as in attrSet9 and attrSet11.
     */
    public static final int[] attrSet26 = new int[]{
        16842804,
        2130903440,
        2130903441,
    };
}
