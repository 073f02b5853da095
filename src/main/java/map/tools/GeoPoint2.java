package map.tools;

/**
 * A point in plane coordinates (x, y), e.g. longitude and latitude in degrees.
 */
public class GeoPoint2 {
	private double x;
	private double y;

	public GeoPoint2() {
	}

	public GeoPoint2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
