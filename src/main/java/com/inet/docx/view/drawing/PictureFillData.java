/*
 * Carries a shape's picture fill as an immutable value: the image key and optional tiling
 * parameters, for the code that paints the fill.
 */
package com.inet.docx.view.drawing;

/**
 * A picture fill of a shape: the image key and, for tiles, the tile data.
 */
public class PictureFillData {

    private final String referenceID;

    private final TileData tileData;

    public PictureFillData( String referenceID, TileData tileData ) {
        this.referenceID = referenceID;
        this.tileData = tileData;
    }

    public String getReferenceID() {
        return referenceID;
    }

    /**
     * @return the tile data, null to stretch the image
     */
    public TileData getTileData() {
        return tileData;
    }

    /**
     * The offset in twips and scale in percent of a tiled picture.
     */
    public static class TileData {

        private final double tx;

        private final double ty;

        private final double sx;

        private final double sy;

        /**
         * The values are stored exactly as given, with no unit conversion or range check.
         */
        public TileData( double tx, double ty, double sx, double sy ) {
            this.tx = tx;
            this.ty = ty;
            this.sx = sx;
            this.sy = sy;
        }

        public double getTx() {
            return tx;
        }

        public double getTy() {
            return ty;
        }

        public double getSx() {
            return sx;
        }

        public double getSy() {
            return sy;
        }
    }
}
