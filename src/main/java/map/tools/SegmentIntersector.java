/*
 * Tests whether two line segments, given as four GeoPoint2 endpoints, intersect, using the signs
 * of cross products; an endpoint touching the other segment counts as an intersection.
 */
package map.tools;

public class SegmentIntersector
{
	private GeoPoint2 seg1Start;
	private GeoPoint2 seg1End;
	private GeoPoint2 seg2Start;
	private GeoPoint2 seg2End;
	
	/**
	 * 第一条线段的起止点
	 * @param seg1Start
	 * @param seg1End
	 * 第二条线段的起止点
	 * @param seg2Start
	 * @param seg2End
	 */
	public SegmentIntersector(GeoPoint2 seg1Start,GeoPoint2 seg1End,GeoPoint2 seg2Start,GeoPoint2 seg2End)
	{
		this.seg1Start = seg1Start;
		this.seg1End   = seg1End;
		this.seg2Start = seg2Start;
		this.seg2End   = seg2End;
	}
	
	/**
	 * 方向：
	 * >0 p,q,r 顺时针旋转
	 * =0 p,q,r共线
	 * <0 p,q,r 逆时针旋转
	 */
	public double orientation(GeoPoint2 p,GeoPoint2 q,GeoPoint2 r)
	{
		// Equals (r - p) × (q - p): for p=(0,0), q=(1,0) and r=(0,1) this is 0·0 − 1·1 = −1, and
		// zero means the three points are collinear.
		return crossProduct(subtract(r, p),subtract(q, p));
	}
	
	/**
	 * 点r是否在线段pq内
	 */
	public boolean isOnSegment(GeoPoint2 p,GeoPoint2 q,GeoPoint2 r)
	{	
		// Checks only the bounding box of pq, so it means lying on the segment only once r is
		// known to be collinear, as it is where intersects calls it.
		double maxX = (p.getX()-q.getX()>0)?p.getX():q.getX();
		double minX = (p.getX()-q.getX()<0)?p.getX():q.getX();

		double maxY = (p.getY()-q.getY()>0)?p.getY():q.getY();
		double minY = (p.getY()-q.getY()<0)?p.getY():q.getY();

		return (minX <= r.getX() && r.getX() <= maxX) && (minY <= r.getY() && r.getY() <= maxY);
	}
		
	/**
	 * 向量相减
	 */
	public GeoPoint2 subtract(GeoPoint2 p,GeoPoint2 q)
	{
		GeoPoint2 point = new GeoPoint2();
		// Returns q minus p, the vector from p to q.
		point.setX(q.getX() - p.getX());
		point.setY(q.getY() - p.getY());
		
		return point;
	}
	
	/**
	 * 两条线段是否相交，只判断并不计算交点
	 */
	public boolean intersects()
	{
		 // 求出四个叉积
         double d1 = orientation(seg2Start, seg2End, seg1Start);
         double d2 = orientation(seg2Start, seg2End, seg1End);
         double d3 = orientation(seg1Start, seg1End, seg2Start);
         double d4 = orientation(seg1Start, seg1End, seg2End);

         // A proper crossing puts each segment's endpoints strictly on opposite sides of the
         // other's line; for (0,0)-(2,2) against (0,2)-(2,0), d1=4, d2=−4, d3=−4 and d4=4.
         if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0)))
         {
             return true;
         }
         else if (d1 == 0 && isOnSegment(seg2Start, seg2End, seg1Start)) // 端点落在另一条线段上
         {
             return true;
         }
         else if (d2 == 0 && isOnSegment(seg2Start, seg2End, seg1End))
         {
             return true;
         }
         else if (d3 == 0 && isOnSegment(seg1Start, seg1End, seg2Start))
         {
             return true;
         }
         else if (d4 == 0 && isOnSegment(seg1Start, seg1End, seg2End))
         {
             return true;
         }
         else
         {
             // Reached when there is no proper crossing and no collinear endpoint inside the other
             // segment's box.
             return false;
         }
	}

	/**
	 * 叉乘，a，b都是向量数据
	 */
	public double crossProduct(GeoPoint2 a,GeoPoint2 b)
	{
		return a.getX() * b.getY() - b.getX() * a.getY();
	}
}
