/*
 * Maps a clockwise angle in degrees to a compass label by using each 11.25-degree slot as an index
 * into the 32-entry DIRECTIONS table.
 */
package app.ui;

/**
 * 方向
 */
public class CompassDirection {

	// @formatter:off
	static final String[] DIRECTIONS = {
		"正北",
		"北偏东", "北偏东",
		"东北", "东北", "东偏北", "东偏北",
		"正东", "正东",
		"东偏南", "东偏南", "东南", "东南", "南偏东", "南偏东", 
		"正南", "正南",
		"南偏西", "南偏西", "西南", "西南", "西偏南", "西偏南", 
		"正西", "正西",
		"西偏北", "西偏北", "西北", "西北", "北偏西", "北偏西",
		"正北"
	};
	// @formatter:on

	/**
	 * 返回角度对应的方位，如正北角度0或360，正东90<br>
	 * 角度是按顺时针走
	 */
	public static String directionFor(double angle) {
		// 360度回到正北
		int value = (int) (angle / 11.25) % DIRECTIONS.length;

		// For 90, 90/11.25 is 8, giving 正东; 360 gives 32, which the modulo wraps to 0, 正北.
		return DIRECTIONS[value];
	}
}
