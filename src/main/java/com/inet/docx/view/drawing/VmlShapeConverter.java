/*
 * Turns VML path strings into java.awt paths scaled to the unit square. convertPath splits the
 * string into command letters and their argument text with COMMAND, passes each argument text to
 * convertValues, and keeps the last end point in x and y so that relative commands can add to it.
 * Coordinates are mapped by ux and uy, which subtract the origin and divide by the size. No state
 * is shared between calls; every call builds a new Path2D.
 */
package com.inet.docx.view.drawing;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts VML values and paths.
 */
public class VmlShapeConverter {

    /** A path command (two letter commands first) and its parameters. */
    private static final Pattern COMMAND = Pattern.compile( "(nf|ns|ae|al|at|ar|wa|wr|qx|qy|qb|h[a-i]|[a-z])([^a-z]*)" );

    /**
     * @param values a list such as "21600,21600", separated by commas or blanks; an empty value is 0
     * @return the numbers
     */
    public static int[] convertValues( String values ) {
        // The limit -1 keeps trailing empty parts, and the trim drops outer blanks first: "10,,20"
        // gives 10, 0, 20, "10," gives 10, 0, and an empty string gives the single value 0.
        String[] parts = values.trim().split( "\\s*,\\s*|\\s+", -1 );
        int[] result = new int[parts.length];
        for( int i = 0; i < parts.length; i++ ) {
            // Parsing as a double and then casting cuts the fraction toward zero, so "12.7"
            // becomes 12 and "-3.5" becomes -3; a part that is not a number throws
            // NumberFormatException.
            result[i] = parts[i].isEmpty() ? 0 : (int)Double.parseDouble( parts[i] );
        }
        return result;
    }

    /**
     * Converts a VML path with the commands m, l, c, x, e and the relative t, r, v. Other commands (arcs, nf, ns)
     * are skipped. A path with formula references (@n) is not supported.
     *
     * @param path the path
     * @param size the coordinate size
     * @param origin the coordinate origin
     * @return the path in unit coordinates, 0 to 1 over the coordinate space; null if the path uses formulas
     */
    public static Path2D.Double convertPath( String path, Point2D size, Point2D origin ) {
        // Any formula reference makes the whole path unconvertible, so callers must handle a null
        // result.
        if( path.indexOf( '@' ) >= 0 ) {
            return null;
        }
        Path2D.Double result = new Path2D.Double();
        Matcher m = COMMAND.matcher( path );
        double x = 0;
        double y = 0;
        // x and y hold the end point of the last drawing command in path units; t, r and v add to
        // this base.
        while( m.find() ) {
            String command = m.group( 1 );
            int[] v = convertValues( m.group( 2 ) );
            boolean relative = "t".equals( command ) || "r".equals( command ) || "v".equals( command );
            switch( command ) {
                case "m":
                case "t":
                case "l":
                case "r":
                    // The i == 0 term runs one pass even for an empty or single-value argument
                    // list, so a bare "m" moves to 0,0 through value's zero padding; longer lists
                    // are read in pairs, and "l 10,20,30,40" adds two lines.
                    for( int i = 0; i == 0 || i + 1 < v.length; i += 2 ) {
                        x = ( relative ? x : 0 ) + value( v, i );
                        y = ( relative ? y : 0 ) + value( v, i + 1 );
                        // A line with no current point becomes a move, because Path2D.lineTo needs
                        // a start point.
                        if( "m".equals( command ) || "t".equals( command ) || result.getCurrentPoint() == null ) {
                            result.moveTo( ux( x, size, origin ), uy( y, size, origin ) );
                        } else {
                            result.lineTo( ux( x, size, origin ), uy( y, size, origin ) );
                        }
                    }
                    break;
                case "c":
                case "v":
                    // A curve needs a start point, so an empty path first moves to the current x
                    // and y.
                    if( result.getCurrentPoint() == null ) {
                        result.moveTo( ux( x, size, origin ), uy( y, size, origin ) );
                    }
                    // Each group of six values is control 1, control 2 and end point. For v, bx
                    // and by are read before x and y change, so all three points of a segment are
                    // relative to that segment's start.
                    for( int i = 0; i == 0 || i + 5 < v.length; i += 6 ) {
                        double bx = relative ? x : 0;
                        double by = relative ? y : 0;
                        x = bx + value( v, i + 4 );
                        y = by + value( v, i + 5 );
                        result.curveTo( ux( bx + value( v, i ), size, origin ), uy( by + value( v, i + 1 ), size, origin ), ux( bx + value( v, i + 2 ), size, origin ),
                                uy( by + value( v, i + 3 ), size, origin ), ux( x, size, origin ), uy( y, size, origin ) );
                    }
                    break;
                case "x":
                    // closePath is skipped on an empty path, and x and y keep the last end point.
                    if( result.getCurrentPoint() != null ) {
                        result.closePath();
                    }
                    break;
                // Arcs, wa, the h commands and the other skipped commands neither draw nor change
                // x and y.
                default:
                    // e ends the sub path: the next m starts a new one
            }
        }
        return result;
    }

    /**
     * Missing arguments count as 0, so a short list never indexes past the array.
     */
    private static int value( int[] values, int index ) {
        return index < values.length ? values[index] : 0;
    }

    /**
     * Example: origin 0 and size 21600 map x 10800 to 0.5 and x 21600 to 1; an origin of -100 adds
     * 100 to every value before the division.
     */
    private static double ux( double x, Point2D size, Point2D origin ) {
        return ( x - origin.getX() ) / size.getX();
    }

    private static double uy( double y, Point2D size, Point2D origin ) {
        return ( y - origin.getY() ) / size.getY();
    }
}
