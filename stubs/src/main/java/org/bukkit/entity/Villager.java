// Stand-in for Paper's API: a villager and its profession.
package org.bukkit.entity;

public interface Villager extends AbstractVillager {

    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON,
        NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH
    }

    Profession getProfession();
}
