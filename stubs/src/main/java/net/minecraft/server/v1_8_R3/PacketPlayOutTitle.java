// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle {

	/**
	 * Only three actions here, while the 1.8 server's enum also has CLEAR and RESET.
	 */
	public enum EnumTitleAction { TITLE, SUBTITLE, TIMES }

	private final EnumTitleAction action;
	private final IChatBaseComponent text;
	private final int fadeIn, stay, fadeOut;

	public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
		this(action, text, 0, 0, 0);
	}

	public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {
		this(EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
	}

	private PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
		this.action = action;
		this.text = text;
		this.fadeIn = fadeIn;
		this.stay = stay;
		this.fadeOut = fadeOut;
	}

	@Override
	public String toString() {
		if (action == EnumTitleAction.TIMES)
			return "title times: " + fadeIn + " " + stay + " " + fadeOut;
		return action.name().toLowerCase() + ": " + text.getText();
	}
}
