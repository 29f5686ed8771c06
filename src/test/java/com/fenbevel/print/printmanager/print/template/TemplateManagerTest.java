package com.fenbevel.print.printmanager.print.template;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenbevel.print.printmanager.print.define.PrintCmd;
import com.fenbevel.print.printmanager.print.define.PrintData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @Test
    public void eachLineTypeBecomesEscPosAndThePageIsCut() throws Exception {
        String template = "{\"id\":1,\"type\":5,\"name\":\"t\",\"lines\":["
                + "{\"type\":\"text\",\"align\":\"center\",\"size\":2,\"items\":["
                + "{\"type\":\"text\",\"text\":\"Hi\",\"pos\":0},"
                + "{\"type\":\"var\",\"text\":\"No.%s\",\"pos\":300,\"key\":\"deskName\"}]},"
                + "{\"type\":\"text\",\"align\":\"left\",\"size\":1,\"items\":["
                + "{\"type\":\"image\",\"text\":\"qr\",\"pos\":0}]},"
                + "{\"type\":\"br\",\"count\":2},"
                + "{\"type\":\"line\"},"
                + "{\"type\":\"content\",\"align\":\"right\",\"size\":1,\"items\":["
                + "{\"type\":\"text\",\"text\":\"Dish\",\"pos\":0,\"key\":\"pdcName\"}]}]}";
        Bitmap dot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        PrintCmd.getInstance().setBitmap(dot);
        TemplateManager.getInstance().addTemplate(5, template);

        byte[] out = TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":5,\"deskName\":\"8\","
                + "\"orderItems\":[{\"pdcName\":\"Tea\"},{\"pdcName\":\"Rice\"}]}"));

        byte[] dashes = "------------------------------------------".getBytes("gb2312");
        byte[] image = new byte[45];
        System.arraycopy(new byte[]{0x1D, 0x23, 2, 0x1D, 0x2A, 4, 1, (byte) 0x80}, 0, image, 0, 8);
        System.arraycopy(new byte[]{0x1D, 0x23, 2, 0x1D, 0x2F, 0}, 0, image, 39, 6);
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        // text: size x2, centre, "Hi", tab to 300 (ESC $ 44 1), var filled from the data
        want.write(new byte[]{0x1D, 0x21, 0x11, 0x1B, 0x61, 1, 'H', 'i', 0x1B, 0x24, 44, 1});
        want.write("No.8\n".getBytes());
        // image: the bitmap stored in slot 2 (GS # 2, GS * 4 1, rotated dots) and printed (GS /)
        want.write(new byte[]{0x1D, 0x21, 0, 0x1B, 0x61, 0});
        want.write(image);
        want.write('\n');
        // br, line
        want.write("\n\n".getBytes());
        want.write(dashes);
        // content: header at its tab, dotted line, then a row per order line
        want.write(new byte[]{0x1D, 0x21, 0, 0x1B, 0x61, 2, '\n', 0x1B, 0x24, 0, 0});
        want.write("Dish\n".getBytes());
        want.write(dashes);
        want.write("Tea\nRice\n".getBytes());
        // page cut
        want.write(new byte[]{'\n', 0x1D, 0x56, 0x42, 0});
        assertArrayEquals(want.toByteArray(), out);

        assertNull(TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":6}")));
    }

    @Test
    public void eachReceiptFillsTheTemplateAsLoaded() throws Exception {
        TemplateManager.getInstance().addTemplate(7, "{\"type\":7,\"lines\":["
                + "{\"type\":\"text\",\"items\":[{\"type\":\"var\",\"text\":\"Table %s\",\"pos\":0,\"key\":\"deskName\"}]},"
                + "{\"type\":\"content\",\"items\":[{\"type\":\"text\",\"text\":\"Dish\",\"pos\":0,\"key\":\"pdcName\"}]}]}");
        TemplateManager.getInstance().parse(PrintData.getPrintData(
                "{\"type\":7,\"deskName\":\"12\",\"orderItems\":[{\"pdcName\":\"Tea\"}]}"));

        byte[] out = TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":7,\"deskName\":\"7\"}"));

        // the second receipt's desk, the column title, and no rows without orderItems
        assertEquals("\u001d!\u0000\u001ba\u0002Table 7\n\u001d!\u0000\u001ba\u0002\n\u001b$\u0000\u0000Dish\n"
                + "------------------------------------------\n\u001dVB\u0000", new String(out, "ISO-8859-1"));
    }

    @Test
    public void imageTooTallForThePrinterIsLeftOut() throws Exception {
        PrintCmd.getInstance().setBitmap(Bitmap.createBitmap(8, 2040, Bitmap.Config.ARGB_8888));
        TemplateManager.getInstance().addTemplate(8, "{\"type\":8,\"lines\":[{\"type\":\"text\",\"items\":["
                + "{\"type\":\"image\",\"text\":\"qr\",\"pos\":0},{\"type\":\"text\",\"text\":\"Hi\",\"pos\":0}]}]}");

        byte[] out = TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":8}"));

        assertEquals("\u001d!\u0000\u001ba\u0002Hi\n\n\u001dVB\u0000", new String(out, "ISO-8859-1"));
    }
}
