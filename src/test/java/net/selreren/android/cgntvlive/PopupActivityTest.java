/*
 * Tests the alarm popup built from the same "item" bundle an alarm carries. It checks that the
 * popup shows over the lock screen with the formatted start time and the title. Tapping the
 * content must start IntroActivity with that bundle and finish the popup. The close button must
 * finish it without starting anything.
 */
package net.selreren.android.cgntvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm popup that AlarmReceiver starts over the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /**
     * Puts the bundle under the "item" extra and runs the activity through create, start and
     * resume with setup(), so its views are laid out and clickable before the test reads or clicks
     * them.
     */
    private PopupActivity open(Bundle item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class);
        intent.putExtra("item", item);
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void showsProgrammeTapOpensIntroWithItemCloseFinishes() {
        Bundle item = new Bundle();
        item.putInt("NOTIID", 4012);
        item.putString("strTime", "12:00");
        item.putString("strTitle", "어린이 시간");
        item.putInt("index", 1);

        PopupActivity popup = open(item);
        assertTrue(shadowOf(popup).getShowWhenLocked());
        // popup_start is a format string that takes the time as its argument, so the expected text
        // is built from the same resource rather than written as a literal.
        assertEquals(popup.getString(R.string.popup_start, "12:00"),
                ((TextView) popup.findViewById(R.id.tvPopupTime)).getText().toString());
        assertEquals("어린이 시간", ((TextView) popup.findViewById(R.id.tvPopupTitle)).getText().toString());
        popup.findViewById(R.id.popupContent).performClick();
        Intent intro = shadowOf(popup).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // Reading index 1 back from the started intent shows that the popup forwarded the whole
        // bundle, not just the target class.
        assertEquals(1, intro.getBundleExtra("item").getInt("index"));
        assertTrue(popup.isFinishing());

        // A second instance is opened because the first one is already finishing after the content
        // tap.
        PopupActivity closed = open(item);
        closed.findViewById(R.id.btnPopupClose).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }
}
