/*
 * Checks how simple-xml's Persister reads the bundled data.xml asset into DataObject and its
 * nested entities. Optional elements may be absent without failing the read, while each required
 * list must be present. NoticeObject and AlarmItemObject are also written to a Parcel and read
 * back through their CREATORs. setUp loads the asset once per test into xml, and each test parses
 * that text or a changed copy of it.
 */
package net.selreren.android.cgntvlive.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

import app.data.AlarmDatabase;
import net.selreren.android.cgntvlive.SelreRenApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.simpleframework.xml.core.Persister;

/** The entities as simple-xml reads them from data.xml, and the Parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    private String xml;

    @Before
    public void setUp() throws Exception {
        // Clears the AlarmDatabase singleton by reflection so nothing held from another test class
        // is reused here.
        ReflectionHelpers.setStaticField(AlarmDatabase.class, "instance", null);
        try (InputStream in = SelreRenApplication.getInstance().getAssets().open("data.xml");
                Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            xml = scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void dataXmlParsesWithOptionalElementsAbsent() throws Exception {
        DataObject data = new Persister().read(DataObject.class, xml);
        assertEquals("1.0", data.getVersion());
        assertEquals(4, data.getNotices().size());
        assertEquals("ja", data.getNotices().get(1).getNation());
        assertEquals(3, data.getSupports().size());
        assertEquals(4, data.getLinks().size());
        assertEquals("http://127.0.0.1:8080/link/2/mobile.html", data.getLinks().get(2).getMobileUrl());

        AdImageItemObject zh = data.getAdImageItemObjects().get(2);
        assertEquals("zh", zh.title);
        // This item has no detail URL, which reads as null rather than making the parse fail.
        assertNull(zh.getAdItem().adDetailUrl);
        assertEquals("http://127.0.0.1:8080/ad/popup/ja.html",
                data.getAdImageItemObjects().get(1).getAdItem().adDetailUrl);

        ChannelObject tokyo = data.getChannels().get(1);
        assertEquals(1, tokyo.getIndex());
        assertEquals("Asia/Tokyo", tokyo.getTimezone());
        assertTrue(tokyo.isWide());
        assertNull(tokyo.getAdItem().getDetailUrl());
        assertFalse(data.getChannels().get(2).getAdItem().isWide());
        // Channel 3 has no ad item at all and still parses.
        assertNull(data.getChannels().get(3).getAdItem());

        // An item without its optional adImages list still reads.
        String noImages = xml.replaceFirst("(?s)<adImages>.*?</adImages>", "");
        // (?s) lets the dot match line breaks, and the reluctant .*? removes only the first
        // adImages block, so only the first item loses its list.
        assertNull(new Persister().read(DataObject.class, noImages).getAdImageItemObjects().get(0).adImages);
    }

    @Test
    public void missingRequiredListFails() throws Exception {
        for (String list : new String[] {"links", "notices", "channels", "supports", "adImageItems"}) {
            // The greedy .* removes everything from the first opening tag of the list to its last
            // closing tag. Every such copy must throw, so reaching fail() means a required list
            // was accepted as missing.
            String broken = xml.replaceFirst("(?s)<" + list + ">.*</" + list + ">", "");
            try {
                new Persister().read(DataObject.class, broken);
                fail("parsed without " + list);
            } catch (Exception expected) {
                // required list absent
            }
        }
    }

    @Test
    public void noticeAndAlarmSurviveParcelRoundTrip() {
        NoticeObject notice = roundTrip(new NoticeObject("ja", "hello"), NoticeObject.CREATOR);
        assertEquals("ja", notice.getNation());
        assertEquals("hello", notice.getNotice());

        AlarmItemObject alarm = new AlarmItemObject(7, 42, "2030-05-06 21:30", "21:30", "News", 2, "Asia/Tokyo");
        // The Date parsed from the string in the constructor is taken by reflection, so the copy
        // can be checked for the exact same instant.
        Date when = ReflectionHelpers.getField(alarm, "alarmDate");
        AlarmItemObject copy = roundTrip(alarm, AlarmItemObject.CREATOR);
        assertEquals(Integer.valueOf(7), copy.getIdx());
        assertEquals(Integer.valueOf(42), copy.getAlarmIdx());
        assertEquals(when, ReflectionHelpers.getField(copy, "alarmDate"));
        assertEquals("21:30", copy.getStrTime());
        assertEquals("News", copy.getStrTitle());
        assertEquals(2, copy.getIndex());
        assertEquals("Asia/Tokyo", copy.getTimezone());
    }

    /**
     * Writes the value, rewinds the Parcel to position 0 so the creator reads from the first byte,
     * builds the copy, then returns the Parcel to its pool with recycle().
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
