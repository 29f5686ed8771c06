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

        byte[] out = TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":5,\"deskName\":\"8\"}"));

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
        for (int i = 0; i < 5; i++) {
            want.write("蛋炒饭\n".getBytes("gb2312"));
        }
        // page cut
        want.write(new byte[]{'\n', 0x1D, 0x56, 0x42, 0});
        assertArrayEquals(want.toByteArray(), out);

        assertNull(TemplateManager.getInstance().parse(PrintData.getPrintData("{\"type\":6}")));
    }
}
