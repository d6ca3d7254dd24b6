/*
 * Checks that PrinterInstance, with its output sent to a temporary file named by the
 * "labelprinter.output" property, writes the same command text for a label built by calls as for
 * the same label given to prn_date as a JSON template. Both jobs append to that file, so it must
 * hold the expected label twice, read back as GBK.
 */
package com.example.iprtlabelprinterlibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {
    @Test
    public void labelReachesThePortAsCommands() throws Exception {
        File port = File.createTempFile("label", ".bin");
        System.setProperty("labelprinter.output", port.getPath());
        PrinterInstance printer = new PrinterInstance(RuntimeEnvironment.getApplication(), "00:11:22:33:44:55", null);
        printer.open();
        printer.prn_PageSetup(400, 600);
        printer.prn_drawText(10, 20, "Rice 1kg", 1, 1, 0, 0, 0, 0);
        printer.prn_PagePrint(0, 1);
        // the same label as a JSON template
        printer.prn_date("[{\"type\":\"label_set_page\",\"args\":[400,600,0]},"
                + "{\"type\":\"label_put_text\",\"args\":[10,20,\"Rice 1kg\",1,1,0,0,0,0]},"
                + "{\"type\":\"label_print\",\"args\":[0,1]}]");
        String label = "! 0 200 200 600 1\r\nPAGE-WIDTH 400\r\n"
                + "UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 1 1 10 20 Rice 1kg\r\n"
                + "PR 0\r\nFORM\r\nPRINT\r\n";
        assertEquals(label + label, new String(Files.readAllBytes(port.toPath()), "GBK"));
    }
}
