/*
 * Presents a SupportSubMenu as a framework SubMenu. Header and icon setters forward the call and
 * return this for chaining. Calls that return items or submenus pass the compat result through the
 * inherited wrapMenuItem or wrapSubMenu, so asking twice for the same item gives back the same
 * cached wrapper. Removals first drop the matching cached wrappers, then forward; queries, group
 * settings and shortcuts are forwarded as they are.
 */
package support.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

/**
 * A SubMenu over a compat submenu: each call goes to the compat submenu, and the items and
 * submenus it gives back are wrapped through MenuWrapper's cache.
 */
class SubMenuWrapper extends MenuWrapper implements SubMenu {

    /**
     * Target of every forwarded call.
     */
    private final SupportSubMenu subMenu;

    SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context);
        this.subMenu = subMenu;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        subMenu.setHeaderTitle(titleRes);
        // Returns this wrapper rather than the compat submenu, so chained calls stay on the
        // wrapper and their results keep being wrapped.
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        subMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        subMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        subMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        subMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        subMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        subMenu.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        // The item this submenu hangs from, also wrapped; repeated calls return the same wrapper.
        return wrapMenuItem(subMenu.getItem());
    }

    @Override
    public MenuItem add(CharSequence title) {
        return wrapMenuItem(subMenu.add(title));
    }

    @Override
    public MenuItem add(int titleRes) {
        return wrapMenuItem(subMenu.add(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return wrapMenuItem(subMenu.add(groupId, itemId, order, title));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return wrapMenuItem(subMenu.add(groupId, itemId, order, titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return wrapSubMenu(subMenu.addSubMenu(title));
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return wrapSubMenu(subMenu.addSubMenu(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return wrapSubMenu(subMenu.addSubMenu(groupId, itemId, order, title));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return wrapSubMenu(subMenu.addSubMenu(groupId, itemId, order, titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // The compat submenu fills its own array, so unwrapped items never land in the caller's
        // array. Each slot is then wrapped into the caller's array at the same index. With a null
        // out array, nothing is wrapped and only the count comes back.
        MenuItem[] items = outSpecificItems == null ? null : new MenuItem[outSpecificItems.length];
        int count = subMenu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, items);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                outSpecificItems[i] = wrapMenuItem(items[i]);
            }
        }
        return count;
    }

    @Override
    public void removeItem(int id) {
        // The cached wrapper is dropped before the item goes. A later item with the same id then
        // gets a fresh wrapper instead of the stale one.
        removeItemById(id);
        subMenu.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        // Same ordering as removeItem, applied to every cached wrapper whose item belongs to the
        // group.
        removeItemsByGroup(groupId);
        subMenu.removeGroup(groupId);
    }

    @Override
    public void clear() {
        // Empties the whole wrapper cache along with the items, so every later lookup builds new
        // wrappers.
        clearWrappers();
        subMenu.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        subMenu.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        subMenu.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        subMenu.setGroupEnabled(group, enabled);
    }

    @Override
    public void setGroupDividerEnabled(boolean enabled) {
        subMenu.setGroupDividerEnabled(enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return subMenu.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        // Lookups by id or by position also go through the cache, so the same underlying item
        // yields the same wrapper object across calls.
        return wrapMenuItem(subMenu.findItem(id));
    }

    @Override
    public int size() {
        return subMenu.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return wrapMenuItem(subMenu.getItem(index));
    }

    @Override
    public void close() {
        subMenu.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Shortcut and identifier actions run on the compat submenu directly; no wrapper is
        // created for them.
        return subMenu.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return subMenu.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return subMenu.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        subMenu.setQwertyMode(isQwerty);
    }
}
