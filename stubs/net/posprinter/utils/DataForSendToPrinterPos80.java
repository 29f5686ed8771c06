// Stand-in for the posprinter SDK's DataForSendToPrinterPos80 (net.posprinter, a device SDK):
// ESC/POS commands for an 80 mm receipt printer.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DataForSendToPrinterPos80 {

    /**
     * The raster image command GS v 0: 1D 76 30 m xL xH yL yH, then yH*256+yL rows of
     * xH*256+xL bytes, a set bit (most significant bit = leftmost dot) printing black.
     * <p>
     * With AlignType.Center and an image narrower than pageWidth, each row is pageWidth dots
     * wide and the image starts after (pageWidth - width) / 2 white dots; otherwise a row is the
     * image's own width. A row's dots are rounded up to whole bytes, the extra bits white.
     * Pixels are blended onto white paper by their alpha, so fully transparent pixels are white;
     * a dot is black when the luminance (0.299 R + 0.587 G + 0.114 B) is below 128.
     *
     * @param m the mode byte (0 normal, 1 double width, 2 double height, 3 both)
     */
    public static byte[] printRasterBmp(int m, Bitmap bmp, BitmapToByteData.BmpType bmpType,
                                        BitmapToByteData.AlignType alignType, int pageWidth) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        boolean centred = alignType == BitmapToByteData.AlignType.Center && pageWidth > width;
        int rowDots = centred ? pageWidth : width;
        int leftDots = centred ? (pageWidth - width) / 2 : 0;
        int rowBytes = (rowDots + 7) / 8;

        byte[] out = new byte[8 + rowBytes * height];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = (byte) m;
        out[4] = (byte) (rowBytes & 0xFF);
        out[5] = (byte) ((rowBytes >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);

        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int rowStart = 8 + y * rowBytes;
            for (int x = 0; x < width; x++) {
                if (isBlack(pixels[y * width + x])) {
                    int dot = leftDots + x;
                    out[rowStart + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return out;
    }

    private static boolean isBlack(int pixel) {
        int alpha = Color.alpha(pixel);
        int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
        // Blend onto white paper: grey * alpha + white * (1 - alpha).
        int grey = (luminance * alpha + 255 * (255 - alpha)) / 255;
        return grey < 128;
    }
}
