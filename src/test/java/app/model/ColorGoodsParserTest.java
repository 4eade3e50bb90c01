/*
 * Checks that ColorGoodsParser maps a quick view JSON reply into a MemberResponse. The numbered
 * pickup urls go into header.pickupUrls, goods_path goes into reference.value, and each colour
 * becomes a record holding its code, name and url. Text that is not JSON gives null instead of an
 * exception.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quick view of a scanned item: pickup images, goods page and colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorGoodsParserTest {

    @Test
    public void quickViewGivesImagesPathAndColours() throws Exception {
        // pickup_url2 is absent, so the list holds only the urls for 1 and 3, with no empty slot
        // between them.
        MemberResponse result = (MemberResponse) new ColorGoodsParser().parse(
                "{\"pickup_url1\":\"//img.example/1.jpg\",\"pickup_url3\":\"//img.example/3.jpg\","
                        + "\"goods_path\":\"/jp/g/gG123/\",\"color\":["
                        + "{\"color_cd\":\"01\",\"color_name\":\"White\",\"color_url\":\"/jp/g/gG123/?c=01\"},"
                        + "{\"color_cd\":\"09\",\"color_name\":\"Black\",\"color_url\":\"/jp/g/gG123/?c=09\"}]}");

        assertEquals(Arrays.asList("//img.example/1.jpg", "//img.example/3.jpg"), result.header.pickupUrls);
        assertEquals("/jp/g/gG123/", result.reference.value);
        assertEquals(2, result.list.records.size());
        // Colours keep the reply's order, so index 1 is the second entry.
        RecordList.Record black = result.list.records.get(1);
        assertEquals("09", black.code);
        assertEquals("Black", black.name);
        assertEquals("/jp/g/gG123/?c=09", black.value);
    }

    @Test
    public void textThatIsNotJsonGivesNull() throws Exception {
        assertNull(new ColorGoodsParser().parse("not json"));
    }
}
