/*
 * Defines a fixed ladder of twelve ranks: 0 through 10 with the odd ranks flagged, plus a flagged
 * 10. isAtMost orders ranks by number, and at equal numbers a flagged rank passes only if it is
 * the NINE instance.
 */
package app.core;

public final class Rank {
    public final int rank;
    public final boolean flagged;

    public Rank(int rank, boolean flagged) {
        this.rank = rank;
        this.flagged = flagged;
    }

    public boolean isAtMost(Rank rhs) {
        int asInt = rhs.rank;
        // && binds tighter than ||. For example, Rank(3,true) against any rank 3 gives false while
        // Rank(3,false) gives true; NINE is compared by identity, so a new Rank(9,true) fails.
        return rank < asInt || ((!flagged || NINE== this)) &&  rank == asInt;
    }

    public static final Rank ZERO = new Rank(0,false);
    public static final Rank TWO;
    public static final Rank FOUR;
    public static final Rank SIX;
    public static final Rank NINE;
    /**
     * TWO, FOUR, SIX and NINE are assigned inside the initializer, so they are the same objects
     * that VALUES holds.
     */
    public static final Rank[] VALUES = new Rank[]{ZERO,new Rank(1,true),TWO = new Rank(2,false),new Rank(3,true),FOUR = new Rank(4,false),new Rank(5,true),SIX = new Rank(6,false),new Rank(7,true),new Rank(8,false),NINE= new Rank(9,true),new Rank(10,false),new Rank(10,true)};
}
