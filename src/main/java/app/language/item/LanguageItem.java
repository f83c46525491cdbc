/*
 * Adapts a language entry to PickerItem: the title is the name, the selected-icon getter returns
 * id, and the unselected-icon getter returns sortOrder.
 */
package app.language.item;

import com.tabkit.android.listener.PickerItem;

public class LanguageItem implements PickerItem {

    public String name;

    public int id;

    public int sortOrder;

    public LanguageItem(String name, int id, int sortOrder) {
        this.name = name;
        this.id = id;
        this.sortOrder = sortOrder;
    }

    @Override
    public int getTabSelectedIcon() {
        return id;
    }

    @Override
    public String getTabTitle() {
        return name;
    }

    @Override
    public int getTabUnselectedIcon() {
        return sortOrder;
    }

}
