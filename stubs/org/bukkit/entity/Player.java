// Stand-in for a Bukkit player: a name, the permissions explicitly set on it (granted or not) and
// metadata values by key.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.metadata.MetadataValue;

public class Player {
	final String name;
	public final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	public final Map<String, List<MetadataValue>> metadata = new HashMap<String, List<MetadataValue>>();

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isPermissionSet(String permission) {
		return permissions.containsKey(permission);
	}

	/**
	 * Unset gives false; Bukkit uses the permission's default.
	 */
	public boolean hasPermission(String permission) {
		return Boolean.TRUE.equals(permissions.get(permission));
	}

	public boolean hasMetadata(String key) {
		return metadata.containsKey(key);
	}

	public List<MetadataValue> getMetadata(String key) {
		return metadata.get(key);
	}
}
