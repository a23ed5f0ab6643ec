// Stand-in for a loaded world on a Spigot server, which no registry serves: it has a name only.
package standin.spigot;

import org.bukkit.World;

public class StandInWorld implements World {
    private final String name;

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
