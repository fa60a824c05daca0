/*
 * Holds the constant Voter sends as the pw form field.
 */
package lap.box.lite;

public class Pass {
	public static final String PASS = "PASSWORD_PLACEHOLDER";
}
