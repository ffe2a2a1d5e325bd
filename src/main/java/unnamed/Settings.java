package unnamed;

/**
 * Settings
 */
public interface Settings {

	/**
	 * Random value between 200 and 1000
	 */
	public static final int TIMEOUT = MathUtil.randomBetween(200, 1000);

}
