// Stand-in for the posprinter SDK's BitmapToByteData (net.posprinter, a device SDK): the options
// for turning a bitmap into printer dots.
package net.posprinter.utils;

public class BitmapToByteData {

    /** How pixels become black or white dots. */
    public enum BmpType {
        /** Black when the pixel, laid on white paper, has a grey level below 128. */
        Threshold
    }

    /** Where the image sits across the page. */
    public enum AlignType {
        /** Centred inside the page width by leading white dots. */
        Center
    }
}
