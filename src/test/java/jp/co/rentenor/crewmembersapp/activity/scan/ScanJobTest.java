/*
 * Logs a member in, moves to the Search tab and opens the scanner. It then feeds the scanner PNG
 * frames drawn from EAN-13 codes. The assertions check which requests the local server received.
 * `last` picks the newest request with a given path suffix and api_id. `picture` writes each frame
 * to a TemporaryFolder file named after the code. That file is created with newFile, which throws
 * if the file exists, so a test may draw each code only once.
 */
package jp.co.rentenor.crewmembersapp.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.rentenor.crewmembersapp.JobTestBase;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * A barcode scanned from the Search tab, logged in: the camera's preview frames (made from EAN-13
 * images) decoded by ScanActivity's decode thread, the item looked up at the local server and its
 * product opened; an unknown barcode, and the camera permission asked for and refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest extends JobTestBase {

    /**
     * JUnit creates the folder before each test and deletes it, with the frames, afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void searchTab() throws Exception {
        logIn("100000001", "crew-pass1");
        steps("tap women_button", "tap register_member", "wait 2", "tap navi_tab_search");
    }

    /** A picture of the barcode (empty: a white one), as the camera sees it, upright. */
    private String picture(String code) throws Exception {
        // An empty code gives a blank 400×600 matrix with every bit false; any other code is drawn
        // as EAN-13 at that size.
        BitMatrix bars = code.isEmpty() ? new BitMatrix(400, 600) : new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 600);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Set bits are drawn black and clear bits white.
                image.setRGB(x, y, bars.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The file is named after the code, so an empty code writes ".png".
        File file = folder.newFile(code + ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The last call to the path (with the api_id, when given). */
    private LocalServer.Call last(String path) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : server.received) {
            // A path like "/webapi/master/ search_item" splits into a path suffix and an api_id to
            // match.
            String[] want = path.split(" ");
            // Each later match replaces the earlier one, so the newest match wins; with no match
            // the result stays null.
            last = call.path.endsWith(want[0]) && (want.length == 1 || want[1].equals(call.param("api_id"))) ? call : last;
        }
        return last;
    }

    private void scan(String code) throws Exception {
        // On the Search tab, btn_back opens ScanActivity, as the next line checks.
        steps("tap btn_back");
        assertTrue(device.top() instanceof ScanActivity);
        // Three seconds let the frame be decoded, the item be looked up and the product open.
        steps("frame " + picture(code), "wait 3");
    }

    @Test
    public void aScannedBarcodeOpensItsProductAfterTheCameraIsAllowed() throws Exception {
        searchTab();
        // The camera permission is revoked so that opening the scanner has to ask for it.
        steps("revoke camera", "tap btn_back");
        PermissionsRequest asked = shadowOf(device.top()).getLastRequestedPermission();
        assertEquals(19, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        steps("permission allow");
        // A blank frame decodes to nothing, so the scanner stays open and no item search is sent.
        steps("tap btn_back", "frame " + picture(""), "wait 1");
        assertTrue(device.top() instanceof ScanActivity);
        assertNull(last("/webapi/master/ search_item"));
        steps("frame " + picture("4901234567894"), "wait 3");
        assertEquals("4901234567894", last("/webapi/master/ search_item").param("c_item_barcode"));
        // The goods id returned for the barcode is then used for both the quick view and the
        // details page.
        assertEquals("6701000001", last("app_quickview.aspx").param("goods"));
        assertEquals("6701000001", last("app_goodsdetail.aspx").param("goods"));
        RenteNorActivity main = (RenteNorActivity) device.top();
        assertEquals("Cotton crew-neck tee", ((ProductDetailsFragment) main.currentNanoFragment()).mTitleItem.goodsInfo.goodsName);
        // Going back returns to the Search tab, where a second scan resolves to a different goods
        // id.
        steps("back");
        scan("4901234000018");
        assertEquals("6701000003", last("app_goodsdetail.aspx").param("goods"));
    }

    @Test
    public void anUnknownBarcodeClosesTheScannerOnTheSearch() throws Exception {
        searchTab();
        scan("4909999999998");
        assertEquals("4909999999998", last("/webapi/master/ search_item").param("c_item_barcode"));
        // An unknown barcode is searched, but no quick view follows and the Search tab comes back.
        assertNull(last("app_quickview.aspx"));
        assertTrue(((RenteNorActivity) device.top()).currentNanoFragment() instanceof SearchTopFragment);
    }

    @Test
    public void aRefusedCameraOpensNoScanner() throws Exception {
        searchTab();
        steps("revoke camera", "tap btn_back");
        Activity main = device.top();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        steps("permission deny", "tap btn_back");
        assertSame(main, device.top());
        // The same request object shows that the second tap, after the denial, recorded no new
        // permission request.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }
}
