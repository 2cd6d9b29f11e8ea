// Stand-in for a Bukkit metadata value.
package org.bukkit.metadata;

public interface MetadataValue {
	String asString();
}
