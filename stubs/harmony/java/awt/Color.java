/* Stand-in for droidText's harmony.java.awt.Color, which no registry serves: a java.awt.Color, which is what iText 2.1.7 takes. */
package harmony.java.awt;

public class Color extends java.awt.Color {
	public static final Color BLUE = new Color(0, 0, 255);

	public Color(int r, int g, int b) {
		super(r, g, b);
	}
}
