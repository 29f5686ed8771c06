/*
 * Builds the raw byte sequences a receipt printer is sent: each command method returns a new array
 * that callers concatenate, with byteMerger, into one stream. Most text commands are fixed two- to
 * five-byte arrays, some with a single parameter byte. Printing a picture goes from getBitmapByte
 * to imageDownloadToPrinterRAM, which packs the bitmap into one bit per pixel through
 * imageFormatConvertForDownload and getGreyLevel, and then to imageRAMPrint, which recalls the
 * stored image by slot number. The one instance is shared, so a bitmap stored with setBitmap is
 * seen by every caller of getBitmap.
 */
package com.fenbevel.print.printmanager.print.define;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.fenbevel.print.printmanager.print.common.ImageUtils;
import com.fenbevel.print.printmanager.print.inter.IPrintCmd;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * @ 类描述：打印指令
 */
public class PrintCmd implements IPrintCmd {
    /**
     * ascii符号
     */
    public static final byte EOT = 0x04; //end of transmission
    public static final byte ENQ = 0x05; //enquiry
    public static final byte BEL = 0x07; //ring bell
    public static final byte HT = 0x09;  // 水平制表符
    public static final byte LF = 0x0A;  // 换行
    public static final byte FF = 0x0C;  //form feed
    public static final byte CR = 0x0D;  //  carriage return  回车
    public static final byte DLE = 0x10;  //data link escape
    public static final byte CAN = 0x18;  //cancel
    public static final byte ESC = 0x1B;   //escape
    public static final byte FS = 0x1C;
    public static final byte GS = 0x1D;
    public static final byte SP = 0x20; //whitespace

    /**
     * The holder class is loaded only when getInstance first reads it, so the single instance is
     * created then and never again.
     */
    private static final class Singleton {
        private static final PrintCmd ourInstance = new PrintCmd();
    }

    public static PrintCmd getInstance() {
        return Singleton.ourInstance;
    }

    private PrintCmd() {
    }



    @Override
    public byte[] initPrinter() {
        byte[] cmd = new byte[2];

        cmd[0] = ESC;
        cmd[1] = 0x40;

        return cmd;
    }

    /**
     * Emits one LF byte per requested line; zero gives an empty array, and a negative count throws
     * NegativeArraySizeException when the array is created.
     */
    @Override
    public byte[] newLine(int lineNum) {
        byte[] cmd = new byte[lineNum];
        for(int i=0;i<lineNum;i++){
            cmd[i] = LF;
        }
        return cmd;
    }

    /**
     * The cast keeps only the low 8 bits of n, so 257 is sent as 1.
     */
    @Override
    public byte[] underlineWithOneDotWidthOn(int n) {
        //打印文字下划线，该命令为1个点宽
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 0x2D;
        cmd[2] = (byte)n;

        return cmd;
    }

    /**
     * Same three bytes as underlineWithOneDotWidthOn(0).
     */
    @Override
    public byte[] underlineOff() {
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 0x2D;
        cmd[2] = 0;

        return cmd;
    }

    /**
     * Bold on and bold off share the prefix ESC 69 and differ only in the third byte, 15 here and
     * 0 in boldOff.
     */
    @Override
    public byte[] boldOn() {
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 69;
        cmd[2] = 15;

        return cmd;
    }

    @Override
    public byte[] boldOff() {
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 69;
        cmd[2] = 0;

        return cmd;
    }

    @Override
    public byte[] alignLeft() {
        /**
         * 校准模式指令
         n=0 左对齐
         n=1 居中对齐
         n=2 右对齐
         */
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 0x61;
        cmd[2] = 0;

        return cmd;
    }

    @Override
    public byte[] alignCenter() {
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 0x61;
        cmd[2] = 1;

        return cmd;
    }

    @Override
    public byte[] alignRight() {
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 0x61;
        cmd[2] = 2;

        return cmd;
    }

    /**
     * The column is split into a low and a high byte, e.g. col 300 gives nL 300 % 256 = 44 and nH
     * 300 / 256 = 1.
     */
    @Override
    public byte[] setHTPosition(int col) {
        //设置打印位置：ESC $ nL nH
        byte[] cmd1 = new byte[]{29, 80, -96, 0};

        byte[] cmd = new byte[4];
        int nL = 0;
        int nH = 0;
        nL = col % 256;
        nH = col / 256;
        cmd[0] = ESC;
        cmd[1] = 0x00;
        cmd[2] = (byte) nL;
        cmd[3] = (byte) nH;
        byte a = 0;
        if (a == 0) {
            cmd[1] = 0x24;
        } else {
            cmd[1] = 0x5C;
        }

        // Merging a one-element list just returns a new copy of cmd.
        byte[][] cmds = new byte[][]{cmd};
        return byteMerger(cmds);
    }

    /**
     * A multiplier m becomes m - 1 in both nibbles of the size byte, e.g. 3 gives 0x22; any num
     * outside 1 to 8 matches no case and leaves 0, the same as 1.
     */
    @Override
    public byte[] fontSizeSetBig(int num) {
        byte realSize = 0;
        switch (num) {
            case 1:
                //1倍
                realSize = 0x00;
                break;
            case 2:
                //双倍
                realSize = 0x11;
                break;
            case 3:
                //3倍
                realSize = 0x22;
                break;
            case 4:
                //4倍
                realSize = 0x33;
                break;
            case 5:
                //5倍
                realSize = 0x44;
                break;
            case 6:
                //6倍
                realSize = 0x55;
                break;
            case 7:
                //7倍
                realSize = 0x66;
                break;
            case 8:
                //8倍
                realSize = 0x77;
                break;
        }

        byte[] result = new byte[3];
        result[0] = GS;
        result[1] = 33;
        result[2] = realSize;
        return result;
    }

    @Override
    public byte[] fontSizeSetOff() {

        // The third byte is never set and keeps Java's default of zero.
        byte[] cmd = new byte[3];

        cmd[0] = ESC;
        cmd[1] = 33;

        return cmd;
    }

    @Override
    public byte[] printPage() {
        return new byte[]{LF, GS, 86, 66, 00};
    }


    @Override
    public byte[] queryStatus() {
        return new byte[]{GS, 0x61, (byte) 0xff};
    }

    @Override
    public byte[] printerNormalBack() {
        //一切正常
        return new byte[]{0x14, 0, 0, 0x0f};
    }

    @Override
    public byte[] startPrintBack() {
        //开始打印直式小票
        return new byte[]{0x14, 0, 0x40, 0x0f};
    }

    @Override
    public byte[] paperErrorBack() {
        //扯纸
        return new byte[]{0x1c, 0, 0x0C, 0x0F};
    }

    @Override
    public byte[] cutErrorBack() {
        //切刀故障
        return new byte[]{0x3c, 0, 0x0c, 0x0f};
    }

    @Override
    public byte[] upHeadBack() {
        //扬头
        return new byte[]{0x3c, 0, 0, 0x0F};
    }

    /**
     * 合并byte[]
     *
     * @param byte_1 byte[]
     * @param byte_2 byte[]
     * @return byte[]
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // byte_1 comes first in the result; a null argument throws NullPointerException when its
        // length is read.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * 多个byte[]合并
     *
     * @param byteList byte[][] 列表
     * @return byte[]
     */
    public static byte[] byteMerger(byte[][] byteList) {
        // The first pass sums the lengths so the result is allocated at its exact size; an empty
        // list gives an empty array, and a null element throws.
        int sumLen = 0;
        for (int i = 0; i < byteList.length; i++) {
            sumLen += byteList[i].length;
        }

        byte[] byte_3 = new byte[sumLen];

        int start = 0;

        for (int i = 0; i < byteList.length; i++) {
            byte[] nowByte = byteList[i];

            for (int j = 0; j < byteList[i].length; j++) {
                byte_3[start++] = nowByte[j];
            }
        }

        return byte_3;
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     *
     * @param i int
     * @return byte[]
     */
    public static byte[] intToByteArray1(int i) {
        // Big-endian split, e.g. 258 (0x00000102) gives {0, 0, 1, 2}.
        byte[] result = new byte[4];

        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    @Override
    public byte[] chineseModelOn() {

        return new byte[]{FS, 0x26};
    }

    @Override
    public byte[] chineseModelOff() {

        return new byte[]{FS, 0x2E};
    }



    @Override
    public byte[] getBitmapByte(Bitmap bitmap) {
        // Both steps use image slot 2, so the print command recalls the image just stored; print
        // mode is 0. An image the download step refuses (2040 or more pixels high) gives no bytes.
        byte[] cmdBuf_download = imageDownloadToPrinterRAM(bitmap, 2);
        byte[] cmdBuf_print = imageRAMPrint(2, 0);
        if (cmdBuf_download == null) {
            return new byte[0];
        }

        return  byteMerger(cmdBuf_download, cmdBuf_print);
    }

    /**
     * Returns the select-slot command followed by the image header and the packed bits, or null
     * for a slot outside 0 to 7, a source 2040 or more pixels high, or a failed conversion.
     */
    private byte[] imageDownloadToPrinterRAM(Bitmap src_bitmap, int nID) {
        int image_h_src;
        int image_w_src;
        int img_width;
        int img_height;
        int image_row_bytes;
        byte[] img_buf;

        byte[] command_id_buf = {GS, 0x23, 0};
        byte[] command_img_buf = {GS, 0x2A, 0, 0};

        if ((nID >= 0) && (nID <= 7)) {

            image_h_src = src_bitmap.getHeight();
            image_w_src = src_bitmap.getWidth();

            if (image_h_src >= 2040) {
                Log.e("ImagePrint", "ImagePrint:error,parameter,image_height=" + image_h_src);
                return null;
            }

            // Width and height swap because the converter maps each source row onto a destination
            // column.
            img_width = image_h_src;
            // Rounds the source width up to a multiple of 32 pixels, e.g. 100 gives ((131 >> 3) &
            // ~3) << 3 = 16 << 3 = 128.
            img_height = (((image_w_src + 31) >> 3) & (~0x3)) << 3;//split by 4byte for printer-ram,

            // Bytes per destination row, rounded up, e.g. a source 50 pixels high gives (50 + 7)
            // >> 3 = 7, so the buffer above holds 128 * 7 = 896 bytes.
            image_row_bytes = (img_width + 7) >> 3;

            img_buf = new byte[img_height * image_row_bytes];//manage-code buffer

            Arrays.fill(img_buf, (byte) 0x00);

            //1.transform to img_buf
            if (imageFormatConvertForDownload(src_bitmap, img_buf) != 1)
                return null;

            command_id_buf[2] = (byte) nID;
            // For the 100 x 50 example the header holds 16 (128 / 8) and then 7; only the low byte
            // of each count is kept.
            command_img_buf[2] = (byte) (((img_height + 7) >> 3) & 0xff);
            command_img_buf[3] = (byte) (((img_width + 7) >> 3) & 0xff);

            //2.merge id, header and image data
            return byteMerger(new byte[][]{command_id_buf, command_img_buf, img_buf});


        } else {
            return null;
        }
    }

    /**
     * Fills data_buf, which the caller has already sized with the same width and height formulas,
     * and returns 1, or 0 when the bitmap is null.
     */
    private int imageFormatConvertForDownload(Bitmap src_bitmap, byte[] data_buf) {
        int image_h_src;
        int image_w_src;
        int img_width;
        int img_height;
        int row_index_src;
        int col_index_src;
        int col_index_dest;
        int image_row_bytes;
        byte mask_code;
        byte[] bit_mask = {(byte) 0x80,
                (byte) 0x40,
                (byte) 0x20,
                (byte) 0x10,
                (byte) 0x08,
                (byte) 0x04,
                (byte) 0x02,
                (byte) 0x01};
        float gamma;
        int pixelVal;
        int intensity;
        int index;

        if (src_bitmap != null) {
            image_h_src = src_bitmap.getHeight();
            image_w_src = src_bitmap.getWidth();

            img_width = image_h_src;
            img_height = (((image_w_src + 31) >> 3) & (~0x3)) << 3;

            image_row_bytes = (img_width + 7) >> 3;

            gamma = 1.0f;

            // rotate the image by 90 degrees while packing pixels into bits
            col_index_dest = img_width - 1;
            // The two counters start at the same value and fall together, so a source pixel (x, y)
            // sets a bit in destination row x, column y.
            for (row_index_src = image_h_src - 1; row_index_src >= 0; row_index_src--, col_index_dest--) {
                // Bits are packed most significant first, so column 10 uses bit_mask[10 & 7] =
                // 0x20.
                mask_code = bit_mask[col_index_dest & 7];

                for (col_index_src = 0; col_index_src < image_w_src; col_index_src++) {
                    pixelVal = src_bitmap.getPixel(col_index_src, row_index_src);
                    intensity = getGreyLevel(pixelVal, gamma);
                    // Only pixels averaging below 127 are set; white and light pixels stay 0.
                    if (intensity < 127) {
                        // E.g. pixel x = 3, y = 10 with 7 row bytes lands at 3 * 7 + (10 >> 3) =
                        // 22.
                        index = col_index_src * image_row_bytes + (col_index_dest >> 3);
                        data_buf[index] |= mask_code;
                    }
                }
            }

            return 1;

        } else
            return 0;
    }

    /**
     * Plain mean of red, green and blue, scaled by gamma and truncated; alpha is ignored, so a
     * fully transparent black pixel still counts as dark. Grey 120 gives 120, which the caller
     * treats as dark.
     */
    private int getGreyLevel(int pixel, float gamma) {
        float red = Color.red(pixel);
        float green = Color.green(pixel);
        float blue = Color.blue(pixel);

        int gray = 0;
        float bright = (float) ((red + green + blue) / 3.0);
        gray = (int) (bright * gamma);
        if (gray > 255) {
            gray = 255;
        }

        return gray;
    }

    /**
     * Selects the slot and then prints it in the given mode; an out-of-range slot or mode gives
     * null.
     */
    private byte[] imageRAMPrint(int ImageID, int Mode) {
        byte[] command_buf = {GS, 0x23, 0, GS, 0x2F, 0};

        if ((ImageID >= 0) && (ImageID <= 7) && (Mode >= 0) && (Mode <= 3)) {
            command_buf[2] = (byte) ImageID;
            command_buf[5] = (byte) Mode;
        } else
            command_buf = null;

        return command_buf;
    }

    /**
     * Stored in the shared instance, so the last call from any caller wins.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBp() {
        return mBitmap;
    }

    private Bitmap mBitmap;

    /**
     * Works only on the bitmap from setBitmap, which must be set before calling; it is sent
     * through base64 and gzip and back before being converted to print bytes.
     */
    public byte[] getBitmap(String data) {
        String base64Str = ImageUtils.gunzip(ImageUtils.gzip(ImageUtils.bitmapToBase64(mBitmap)));
        Bitmap bitmap = ImageUtils.base64ToBitmap(base64Str);
        return getBitmapByte(bitmap);
    }

    // 打印虚线
    public byte[] getDottedLine() {
        // Returns the GB2312 bytes of a fixed row of hyphens, or null if that encoding is
        // unavailable.
        byte[] dottedLine = null;
        try {
            dottedLine = "------------------------------------------".getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dottedLine;
    }
}
