/*
 * Holds one network peer's id, nickname, icon and IP address, with plain getters and setters.
 * setUser changes nickname and icon together, and toString prints the fields for logging.
 */
package com.lenovo.network.base;

public class Device {

	private int icon;

	private String nickname;

	private String id;

	private String ip;

	public Device() {
	}

	/**
	 * Leaves ip null, so toString omits the ip part until setIp is called.
	 */
	public Device(String id, String name, int icon) {
		this.id = id;
		this.nickname = name;
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getNickname() {
		return nickname;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUser(String nickname, int icon) {
		setNickname(nickname);
		setIcon(icon);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Device [");
		builder.append("id = ").append(id).append(", ");
		builder.append("icon = ").append(icon).append(", ");
		builder.append("name = ").append(nickname);

		// The ip part is printed only once an address is set, e.g. "Device [id = a, icon = 2, name
		// = b]" with no ip.
		if (ip != null) {
			builder.append(", ").append("ip = ").append(ip);
		}
		builder.append("]");

		return builder.toString();
	}
}
