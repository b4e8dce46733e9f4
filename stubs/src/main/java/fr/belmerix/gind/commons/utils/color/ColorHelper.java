// Stand-in for the platform's colour helpers.
package fr.belmerix.gind.commons.utils.color;

import java.util.concurrent.ThreadLocalRandom;

public class ColorHelper {

	/**
	 * A random colour, #rrggbb.
	 */
	public static String randomRIOHexaColor() {
		return String.format("#%06x", ThreadLocalRandom.current().nextInt(0x1000000));
	}
}
