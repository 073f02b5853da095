/*
 * Checks two QR pictures served to the app by decoding them back to text with ZXing. It signs in
 * and stores a work group on the harness server. It then fetches that group's card the way its
 * screen does, and asks the app's survey logic to load the download code into its holder. Decoding
 * the PNG checks the picture itself carries the expected text, not just that some bytes came back.
 */
package com.garralin.cloudquery_leader.workmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR pictures the app loads from the server: a work group's card and the app's download code. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private AppHarness harness;

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Decodes a PNG with ImageIO, reads its ARGB pixels row by row with the image width as scan
     * size, binarizes them and returns the QR text; decode throws if no code is found.
     */
    private static String read(byte[] png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @Test
    public void theCodesArePicturesOfWhatTheScannerReads() throws Exception {
        harness = AppHarness.start();
        harness.signIn();
        JSONObject group = new JSONObject();
        group.put("workId", "g7");
        harness.server.insert("workGroup", group);
        // the request of the group's card screen (WorkGroupQRActivity)
        byte[] card = OkhttpUtils.getInstance().requestBytes(SurveyLogic.getUrlPrefix(),
                "/workGroup/getQRCodeOfWorkGroup.action?workGroupId=g7").blockingFirst();
        // The card encodes "workGroup:" followed by the group id.
        assertEquals("workGroup:g7", read(card));
        // the app's code (the profile page's QR button)
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), harness.app.getSurveyLogic().getAppQRCode(harness.app.getRQCode(), err));
        // The downloaded picture's bytes are held in the code holder's buf, and decode to the
        // server's APK address.
        assertEquals(harness.server.url() + "/files/apk/landcloud-1.0.apk", read(harness.app.getRQCode().buf));
    }
}
