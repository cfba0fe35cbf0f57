// Stand-in for the Bukkit API: a block type with the data byte it stands for.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
	private final Material type;
	private final byte data;

	public MaterialData(Material type) {
		this(type, (byte) 0);
	}

	@Deprecated
	public MaterialData(Material type, byte data) {
		this.type = type;
		this.data = data;
	}

	public Material getItemType() {
		return type;
	}

	@Deprecated
	public int getItemTypeId() {
		return type.getId();
	}

	@Deprecated
	public byte getData() {
		return data;
	}
}
