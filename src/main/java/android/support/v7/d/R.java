package android.support.v7.d;

public final class R
{

    public static final class styleable
    {

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 4;
        /**
         * Each RecyclerView_* constant above is an index into this array, so the entry order and
         * those constants must change together.
         */
        public static final int RecyclerView[] = {
            0x10100c4, 0x7f0200ac, 0x7f0200ed, 0x7f0200fb, 0x7f020101
        };
    }

}
