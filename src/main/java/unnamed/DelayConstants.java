package unnamed;

// An interface for storing constants which are shared across the board

public interface DelayConstants {
    /**
     * A method call, so it is computed when the interface initialises, not inlined.
     */
    public static final int SCROLL_SPEED = FixedMath.fixedDiv(500, 1000);
}
