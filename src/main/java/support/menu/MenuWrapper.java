/*
 * Caches framework MenuItem and SubMenu wrappers around AndroidX support menu objects, so each
 * support object maps to one wrapper until it leaves the cache. Items that are not support types
 * pass through unchanged. The remove and clear methods drop cache entries, so an item seen again
 * after removal gets a new wrapper.
 */
package support.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

abstract class MenuWrapper {

    final Context context;
    private SimpleArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;
    private SimpleArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;

    MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached wrapper for a compat menu item, creating it on first use.
     * The cache itself is created lazily.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The maps are created on first wrap, so the remove methods return early while nothing
            // has been wrapped.
            if (menuItemWrappers == null) {
                menuItemWrappers = new SimpleArrayMap<>();
            }
            // Looks up the original item; on a miss, a new MenuItemWrapperICS is created and
            // cached under it.
            menuItem = menuItemWrappers.get(menuItem);
            if (menuItem == null) {
                menuItem = new MenuItemWrapperICS(context, supportMenuItem);
                menuItemWrappers.put(supportMenuItem, menuItem);
            }
        }
        return menuItem;
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            final SupportSubMenu sms = (SupportSubMenu) subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new SimpleArrayMap<>();
            }
            SubMenu subMenuWrapper = subMenuWrappers.get(sms);
            if (subMenuWrapper == null) {
                subMenuWrapper = new SubMenuWrapper(context, sms);
                subMenuWrappers.put(sms, subMenuWrapper);
            }
            return subMenuWrapper;
        }
        return subMenu;
    }

    final void clearWrappers() {
        if (menuItemWrappers != null) {
            // Empties the caches but keeps the map objects for reuse.
            menuItemWrappers.clear();
        }
        if (subMenuWrappers != null) {
            subMenuWrappers.clear();
        }
    }

    final void removeItemsByGroup(int groupId) {
        if (menuItemWrappers == null) {
            return;
        }
        for (int i = 0; i < menuItemWrappers.size(); ) {
            final SupportMenuItem item = menuItemWrappers.keyAt(i);
            if (item.getGroupId() == groupId) {
                menuItemWrappers.removeAt(i);
                // removeAt shifts later entries down by one, so the index is stepped back to check
                // the entry that moved into slot i.
                i--;
            }
            i++;
        }
    }

    final void removeItemById(int id) {
        if (menuItemWrappers == null) {
            return;
        }
        for (int i = 0; i < menuItemWrappers.size(); ) {
            final SupportMenuItem item = menuItemWrappers.keyAt(i);
            if (item.getItemId() == id) {
                menuItemWrappers.removeAt(i);
                // Stops at the first match, so at most one cached wrapper is removed.
                break;
            }
            i++;
        }
    }

}
