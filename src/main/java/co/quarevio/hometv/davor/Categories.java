/*
 * Keeps a process-wide registry of categories keyed by numeric id in a static map, filled through
 * addCategory and read through the lookup helpers. Each lookup returns null when the id has never
 * been added. Icon lookups build a URL from the app's category icon base URL and the stored icon
 * name.
 */
package co.quarevio.hometv.davor;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.UnitConverter;

import java.util.HashMap;

public class Categories {
    /**
     * Shared static state with no synchronization; adding an existing id replaces the earlier
     * Category.
     */
    public static HashMap<Integer, Category> categoriesMap = new HashMap<>();

    /**
     * Creates the category, stores it under its id and returns the new instance.
     */
    public static Category addCategory(int id, String name, String icon) {
        Category category = new Category(id, name, icon);
        categoriesMap.put(id, category);
        return category;
    }

    public static Category getCategoryById(int id) {
        if (categoriesMap.get(id) == null) {
            return null;
        }
        return categoriesMap.get(id);
    }

    public static String getCategoryNameById(int id) {
        if (categoriesMap.get(id) == null) {
            return null;
        }
        return categoriesMap.get(id).getName();
    }

    public static String getCategoryIconById(int id) {
        if (categoriesMap.get(id) == null) {
            return null;
        }
        return categoriesMap.get(id).getIcon(0);
    }

    public static class Category {
        private int id;
        private String name = null;
        private String icon = null;

        public Category(int id, String name, String icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            // Converts 24 dp to pixels with the app context before delegating, so App.getContext()
            // must be available.
            return getIcon((int) UnitConverter.withContext(App.getContext()).dp2px(24f));
        }

        public String getIcon(int size) {
            // Builds the URL as base URL, a slash, then the stored icon name, for example "base"
            // and "a.png" give "base/a.png".
            return AppData.categoryIconsBaseUrl + "/" + icon;
        }
    }
}
