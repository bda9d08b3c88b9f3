package com.lantenor.b.actor;

/**
 * An axis-aligned rectangle whose y grows toward the bottom. The default constructor leaves
 * position and size null, so the helpers fail on it until setBounds is called.
 */
public class Rect
{
    /**
     * The top-left coordinates of the rectangle.
     */
    public Vector2 position;
    
    /** 
     * The size of the rectangle.
     */
    public Size size;
    
    /**
     * Default constructor.
     */
    public Rect()
    {
    }
    
    /**
     * Constructor.
     * 
     * @param x The top-left x-coordinate of the rectangle.
     * @param y The top-left y-coordinate of the rectangle.
     * @param w The width of the rectangle.
     * @param h The height of the rectangle.
     */
    public Rect(float x, float y, float w, float h)
    {
        position = new Vector2(x, y);
        size = new Size(w, h);
    }
    
    /**
     * Returns true if two rectangles overlap.
     * 
     * @param rect1 A rectangle.
     * @param rect2 Another rectangle.
     * @return true if two rectangles overlap.
     */
    public static boolean overlaps(Rect rect1, Rect rect2)
    {
        final float rect1x = rect1.position.x;
        final float rect1y = rect1.position.y;
        final float rect1w = rect1.size.width;
        final float rect1h = rect1.size.height;
        final float rect2x = rect2.position.x;
        final float rect2y = rect2.position.y;
        final float rect2w = rect2.size.width;
        final float rect2h = rect2.size.height;
        
        // Edges are inclusive, so touching rectangles overlap. (0,0,10,10) and (10,0,5,5) count as
        // overlapping.
        return !(rect1w + rect1x < rect2x || rect1x > rect2x + rect2w
              || rect1h + rect1y < rect2y || rect1y > rect2y + rect2h);
    }
    
    /**
     * Returns true if the vector is inside or on a rectangle.
     * 
     * @param rect The rectangle to test
     * @param point The point to test
     * @return true if the point is inside or on the rectangle, false otherwise
     */
    public static boolean containsPoint(Rect rect, Vector2 point)
    {
        final float posx = rect.position.x;
        final float posy = rect.position.y;
        final float rectw = rect.size.width;
        final float recth = rect.size.height;
        
        // Points on an edge count as inside.
        if(point.x < posx
                || point.x > posx + rectw
                || point.y < posy
                || point.y > posy + recth)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Returns true if a line intersects with a rectangle.
     * 
     * @param start The start of the line.
     * @param end The end of the line.
     * @param rect The rectangle to test.
     * @return true if the line intersect the rectangle, false otherwise.
     */
    public static boolean intersectsRect(Vector2 start, Vector2 end, Rect rect)
    {
        // Only the four edges are tested. A segment lying wholly inside the rectangle crosses no
        // edge and returns false.
        Vector2 rectTopLeft = new Vector2(rect.position.x, rect.position.y);
        Vector2 rectBottomLeft = new Vector2(rect.position.x, rect.position.y + rect.size.height);
        Vector2 rectTopRight = new Vector2(rect.position.x + rect.size.width, rect.position.y);
        Vector2 rectBottomRight = new Vector2(rect.position.x + rect.size.width, rect.position.y + rect.size.height);
        
        // Test sides for intersection
        return (segmentsIntersect(start, end, rectTopLeft, rectBottomLeft)
             || segmentsIntersect(start, end, rectTopLeft, rectTopRight)
             || segmentsIntersect(start, end, rectBottomLeft, rectBottomRight)
             || segmentsIntersect(start, end, rectTopRight, rectBottomRight));
    }
    
    /**
     * Check whether two line segments intersect.
     * 
     * @param point1 The first vertex of the first line.
     * @param point2 The second vertex of the first line.
     * @param point3 The first vertex of the second line.
     * @param point4 The second vertex of the second line.
     * @return true if the two line segments intersect, false otherwise.
     */
    public static boolean segmentsIntersect(Vector2 point1, Vector2 point2, Vector2 point3, Vector2 point4)
    {
        // Check if line segment bounding boxes overlap (cheap test, fastest form of reject).
        if(!(Math.max(point1.x, point2.x) >= Math.min(point3.x, point4.x)
                && Math.max(point3.x, point4.x) >= Math.min(point1.x, point2.x)
                && Math.max(point1.y, point2.y) >= Math.min(point3.y, point4.y)
                && Math.max(point3.y, point4.y) >= Math.min(point1.y, point2.y)))
            return false;
        
        // Each segment must straddle or touch the line through the other.
        return crossProduct(point3, point2, point1) * crossProduct(point2, point4, point1) >= 0
                && crossProduct(point1, point4, point3) * crossProduct(point4, point2, point3) >= 0;
    }
    
    /**
     * Calculate the cross product.
     * 
     * @param vectorStart The end of the first vector.
     * @param vectorEnd The end of the second vector.
     * @param targetPoint The common origin of both vectors.
     * @return The cross product of the two vectors.
     */
    public static float crossProduct(Vector2 vectorStart, Vector2 vectorEnd, Vector2 targetPoint)
    {
        // (1,0) and (0,1) about (0,0) give 1*1 - 0*0 = 1.
        float vectorX = vectorStart.x - targetPoint.x;
        float vectorY = vectorStart.y - targetPoint.y;
        
        float dirX = vectorEnd.x - targetPoint.x;
        float dirY = vectorEnd.y - targetPoint.y;
        
        // Zero means the three points are collinear. The sign gives the turn direction.
        return vectorX * dirY - dirX * vectorY;
    }

    /**
     * Both objects are replaced, so references held elsewhere to the old position or size are not
     * updated.
     */
    public void setBounds(float x, float y, float w, float h)
    {
        position = new Vector2(x, y);
        size = new Size(w, h);
    }
}
