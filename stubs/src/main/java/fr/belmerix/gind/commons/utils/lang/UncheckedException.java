// Stand-in for the platform's unchecked exception.
package fr.belmerix.gind.commons.utils.lang;

public class UncheckedException extends RuntimeException {

	public UncheckedException(String message) {
		super(message);
	}
}
