package app.core;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Caching wrappers around menu items and submenus: each source item or
 * submenu gets one wrapper, reused on later calls.
 */
public abstract class MenuWrapper {

    public vk0<MenuItemSource, MenuItem> menuItemCache;
    public vk0<SubMenuSource, SubMenu> subMenuCache;

    public final Context context;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    /** Reuses (or builds) the cached wrapper for {@code menuItem}; other items pass through unchanged. */
    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof MenuItemSource) {
            MenuItemSource sourceSupportMenuItem = (MenuItemSource) menuItem;

            if (menuItemCache == null)
                menuItemCache = new vk0<>();

            MenuItem wrappedMenuItem = this.menuItemCache.getOrDefault(sourceSupportMenuItem, null);
            if (wrappedMenuItem == null) {
                wrappedMenuItem = new MenuItemWrapper(this.context, sourceSupportMenuItem);
                this.menuItemCache.put(sourceSupportMenuItem, wrappedMenuItem);
            }

            return wrappedMenuItem;
        }

        return menuItem;
    }

    /** Reuses (or builds) the cached wrapper for {@code subMenu}; other submenus pass through unchanged. */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SubMenuSource) {
            SubMenuSource sourceSupportSubMenu = (SubMenuSource) subMenu;

            if (subMenuCache == null)
                subMenuCache = new vk0<>();

            SubMenu wrappedSubMenu = this.subMenuCache.getOrDefault(sourceSupportSubMenu, null);
            if (wrappedSubMenu == null) {
                wrappedSubMenu = new SubMenuWrapper(this.context, sourceSupportSubMenu);
                this.subMenuCache.put(sourceSupportSubMenu, wrappedSubMenu);
            }

            return wrappedSubMenu;
        }

        return subMenu;
    }
}
