/*
 * Projects 2D points onto an axis defined by an origin, default (0,0), and a direction vector,
 * default zero, both set through setOrigin and setVector.
 */
package utilities;

// --------------------------------------------------------------------------------
public class Axis2
{
    private double vx;
    private double vy;
    private double xo = 0;
    private double yo = 0;

    // --------------------------------------------------------------------------------
    public Axis2()
    {
        vx = 0.0;
        vy = 0.0;
    }
    // --------------------------------------------------------------------------------
    public double getProjectionOf(double _x, double _y)
    {
        // Returns the dot product of (point minus origin) with the vector, divided by the squared
        // length; vector (2,0) and point (3,5) give 6/4 = 1.5. A squared length under 1e-5,
        // including the default, returns 0.
        double norm2 = vx * vx + vy * vy;
        if (norm2 < 1e-5) return 0.0;
        double dist  = (vx * (_x-xo) + vy * (_y-yo)) / norm2;
        return dist;
    }
    // --------------------------------------------------------------------------------
    public double getSimpleProjectionOf(double _x, double _y)
    {
        // Without the division, this equals the distance along the axis only when the vector has
        // length 1, and is 0 for the zero vector.
        double dist = vx * (_x-xo) + vy * (_y-yo);
        return dist;
    }
    // --------------------------------------------------------------------------------
    public void setOrigin(double x, double y)
    {
        xo = x;
        yo = y;
    }
    // --------------------------------------------------------------------------------
    public void setVector(double x, double y)
    {
        vx = x;
        vy = y;
    }
}
