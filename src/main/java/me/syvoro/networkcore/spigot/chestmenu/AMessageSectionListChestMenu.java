package me.syvoro.networkcore.spigot.chestmenu;

import com.google.common.collect.Lists;

import java.util.List;

import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.spigot.object.ChestItem;
import me.syvoro.networkcore.spigot.object.PageChestMenu;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paged chest menu with one item per message section. Subclasses supply the sections, each item's
 * name and lore, and what happens on a click.
 */
public abstract class AMessageSectionListChestMenu extends PageChestMenu {
    /**
     * Instantiates a new a message section list chest menu.
     *
     * @param inventory
     *            the inventory
     */

    public AMessageSectionListChestMenu(final Inventory inventory) {
        super(inventory);
    }

    @Override
    public List<ChestItem> getChestItems() {
        // The items are rebuilt on every call and follow the order of getSectionList().
        final List<ChestItem> list = Lists.newArrayList();

        for (final MessageSection section : getSectionList()) {
            // Every section gets the same pane, with data value 5. Only the name and lore tell the
            // items apart.
            final ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
            final ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(getSectionItemName(section));
            meta.setLore(getSectionItemLore(section));
            item.setItemMeta(meta);

            list.add(new ChestItem(item) {
                // The ID is captured when the item is built. A click reports that ID even if the
                // section changes later.
                private MessageSectionID sectionID = section.getSectionID();

                @Override
                public void onInventoryClick(final InventoryClickEvent e) {
                    AMessageSectionListChestMenu.this.onSelection(sectionID);
                }

            });
        }

        return list;
    }

    /**
     * On selection.
     *
     * @param sectionID
     *            the sectionID
     */

    public abstract void onSelection(MessageSectionID sectionID);

    /**
     * Gets the section list.
     *
     * @return the section list
     */
    public abstract List<MessageSection> getSectionList();

    /**
     * Gets the section item lore.
     *
     * @param section
     *            the section
     * @return the section item lore
     */
    public abstract List<String> getSectionItemLore(MessageSection section);

    /**
     * Gets the section item name.
     *
     * @param section
     *            the section
     * @return the section item name
     */
    public abstract String getSectionItemName(MessageSection section);
}
