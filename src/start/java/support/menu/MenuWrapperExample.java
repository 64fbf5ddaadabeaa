/*
 * Demonstrates MenuWrapper's wrapper cache on a real appcompat MenuBuilder. Wrapping the same item
 * twice returns one wrapper, and edits made through it reach the item. removeItemsByGroup,
 * removeItemById and clearWrappers each discard only the matching wrappers, so the next wrap of
 * those items builds a fresh one. The example ends by wrapping a submenu into SubMenuWrapper and
 * using it to set a header and add an item.
 */
package support.menu;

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
import org.robolectric.annotation.Config;

/**
 * Example (not a test): MenuWrapper over items of appcompat's MenuBuilder. It lives in
 * support.menu because MenuWrapper and its methods are package-level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuWrapperExample {

  /** Appcompat's submenu, which is no SupportSubMenu by itself. */
  static class CompatSubMenu extends SubMenuBuilder implements SupportSubMenu {
    CompatSubMenu(Context context, MenuBuilder parent, MenuItemImpl item) {
      super(context, parent, item);
    }
  }

  @Test
  public void run() {
    Context context = RuntimeEnvironment.getApplication();
    MenuBuilder menu = new MenuBuilder(context);
    MenuItem alpha = menu.add(1, 10, 0, "Alpha");
    MenuItem beta = menu.add(1, 11, 0, "Beta");
    MenuItem gamma = menu.add(2, 20, 0, "Gamma");
    // MenuWrapper is created through an empty anonymous subclass; only its inherited methods are
    // used.
    MenuWrapper wrapper = new MenuWrapper(context) {};

    MenuItem wrappedAlpha = wrapper.wrapMenuItem(alpha);
    System.out.println("1. Alpha wrapped twice gives the same wrapper: " + (wrapper.wrapMenuItem(alpha) == wrappedAlpha)
        + " (" + wrappedAlpha.getClass().getSimpleName() + ")");
    System.out.println("2. The wrapper reads the title: " + wrappedAlpha.getTitle());
    wrappedAlpha.setTitle("Alpha renamed");
    System.out.println("   and sets it: the item's title is now '" + alpha.getTitle() + "'");

    MenuItem wrappedBeta = wrapper.wrapMenuItem(beta);
    MenuItem wrappedGamma = wrapper.wrapMenuItem(gamma);
    // Group 1 holds Alpha and Beta and group 2 holds Gamma, so only Alpha and Beta should come
    // back as new objects.
    wrapper.removeItemsByGroup(1);
    System.out.println("3. After removeItemsByGroup(1): Alpha fresh " + (wrapper.wrapMenuItem(alpha) != wrappedAlpha)
        + ", Beta fresh " + (wrapper.wrapMenuItem(beta) != wrappedBeta)
        + ", Gamma (group 2) kept " + (wrapper.wrapMenuItem(gamma) == wrappedGamma));

    // Gamma was added with item id 20, so this discards its cached wrapper.
    wrapper.removeItemById(20);
    MenuItem newGamma = wrapper.wrapMenuItem(gamma);
    System.out.println("4. After removeItemById(20): Gamma fresh " + (newGamma != wrappedGamma));

    MenuItem alphaBefore = wrapper.wrapMenuItem(alpha);
    wrapper.clearWrappers();
    System.out.println("5. After clearWrappers: Alpha fresh " + (wrapper.wrapMenuItem(alpha) != alphaBefore)
        + ", Gamma fresh " + (wrapper.wrapMenuItem(gamma) != newGamma));

    // The cast relies on MenuBuilder.add returning MenuItemImpl. The submenu is built on moreItem,
    // which its getItem later reports.
    MenuItemImpl moreItem = (MenuItemImpl) menu.add(3, 30, 0, "More");
    CompatSubMenu more = new CompatSubMenu(context, menu, moreItem);
    moreItem.setSubMenu(more);
    more.add(0, 31, 0, "Settings");
    SubMenu wrappedMore = wrapper.wrapSubMenu(more);
    System.out.println("6. The submenu wraps to " + wrappedMore.getClass().getSimpleName()
        + ", the same each time: " + (wrapper.wrapSubMenu(more) == wrappedMore));
    wrappedMore.setHeaderTitle("More options");
    // Order 1 places Help after Settings, which has order 0, as the loop below prints.
    MenuItem help = wrappedMore.add(0, 32, 1, "Help");
    System.out.println("   header set through it: '" + more.getHeaderTitle() + "', its item: '"
        + wrappedMore.getItem().getTitle() + "', added item wrapped: " + help.getClass().getSimpleName());
    for (int i = 0; i < wrappedMore.size(); i++) {
      System.out.println("   item " + i + ": " + wrappedMore.getItem(i).getTitle());
    }
  }
}
