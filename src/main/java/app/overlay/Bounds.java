package app.overlay;

/**
 * Mutable public holder; ProgressOverlay.fitToBounds reads height as the bar's y position.
 */
public class Bounds {
	public double left;
	public double top;
	public double width;
	public double height;
	public double alpha;
	private static boolean loaded = false;
	private static boolean active = false;
	private static String homeUrl = "https://www.home.example";
	
	public Bounds(){}
	
	public Bounds(double l, double t, double w, double h, double a){
		this.left = l;
		this.top = t;
		this.width = w;
		this.height = h;
		this.alpha = a;
	}
}
