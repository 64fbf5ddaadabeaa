/*
 * Checks MenuWrapper's caching. It must return the same wrapper for the same appcompat menu item
 * or submenu until that entry is dropped by removeItemsByGroup, removeItemById or clearWrappers.
 * Wrappers must also pass changes through to the wrapped item. CompatSubMenu gives appcompat's
 * SubMenuBuilder the SupportSubMenu interface, so a real submenu can be handed to wrapSubMenu.
 * Each test builds its own MenuBuilder and wrapper from the field initialisers.
 */
package support.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.internal.view.SupportSubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MenuWrapper's cache of wrappers over appcompat's menu items and submenus. */
@RunWith(RobolectricTestRunner.class)
public class MenuWrapperTest {

    /** Appcompat's submenu as a compat submenu. */
    static class CompatSubMenu extends SubMenuBuilder implements SupportSubMenu {
        CompatSubMenu(Context context, MenuBuilder parent, MenuItemImpl item) {
            super(context, parent, item);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final MenuBuilder menu = new MenuBuilder(context);
    /**
     * MenuWrapper is built through an empty anonymous subclass.
     */
    private final MenuWrapper wrapper = new MenuWrapper(context) { };

    @Test
    public void wrappersAreCachedUntilRemovedByGroupByIdOrCleared() {
        MenuItem alpha = menu.add(1, 10, 0, "Alpha");
        MenuItem gamma = menu.add(2, 20, 0, "Gamma");
        MenuItem wrappedAlpha = wrapper.wrapMenuItem(alpha);
        MenuItem wrappedGamma = wrapper.wrapMenuItem(gamma);
        assertSame(wrappedAlpha, wrapper.wrapMenuItem(alpha));
        wrappedAlpha.setTitle("Renamed");
        // Setting the title through the wrapper changes the underlying item.
        assertEquals("Renamed", alpha.getTitle());

        MenuItemImpl moreItem = (MenuItemImpl) menu.add(3, 30, 0, "More");
        CompatSubMenu more = new CompatSubMenu(context, menu, moreItem);
        SubMenu wrappedMore = wrapper.wrapSubMenu(more);
        assertSame(wrappedMore, wrapper.wrapSubMenu(more));
        // An item added through the submenu wrapper comes back as the same wrapper object from
        // getItem.
        assertSame(wrappedMore.add(0, 31, 0, "Help"), wrappedMore.getItem(0));

        // Only group 1 (alpha) is dropped; gamma in group 2 keeps its cached wrapper.
        wrapper.removeItemsByGroup(1);
        MenuItem newAlpha = wrapper.wrapMenuItem(alpha);
        assertNotSame(wrappedAlpha, newAlpha);
        assertSame(wrappedGamma, wrapper.wrapMenuItem(gamma));

        // Id 20 is gamma, so newAlpha stays cached while gamma gets a new wrapper.
        wrapper.removeItemById(20);
        assertSame(newAlpha, wrapper.wrapMenuItem(alpha));
        assertNotSame(wrappedGamma, wrapper.wrapMenuItem(gamma));

        // clearWrappers empties the item cache and the submenu cache together.
        wrapper.clearWrappers();
        assertNotSame(newAlpha, wrapper.wrapMenuItem(alpha));
        assertNotSame(wrappedMore, wrapper.wrapSubMenu(more));
    }

    @Test
    public void removeByGroupRemovesAdjacentItemsOfTheGroup() {
        // Three of four cached items share group 1, so at least two of them are neighbours.
        MenuItem[] items = {
                menu.add(1, 1, 0, "A"), menu.add(1, 2, 0, "B"), menu.add(1, 3, 0, "C"), menu.add(2, 4, 0, "D") };
        MenuItem[] wrapped = new MenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            wrapped[i] = wrapper.wrapMenuItem(items[i]);
        }
        // Removal must not skip an entry when neighbouring cached items are both in group 1.
        wrapper.removeItemsByGroup(1);
        for (int i = 0; i < 3; i++) {
            // The item's title is used as the failure message, so a failure names the item that
            // was skipped.
            assertNotSame(items[i].getTitle().toString(), wrapped[i], wrapper.wrapMenuItem(items[i]));
        }
        assertSame(wrapped[3], wrapper.wrapMenuItem(items[3]));
    }
}
