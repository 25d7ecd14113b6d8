// Stand-in of the Minecraft server API (Bukkit 1.8) for the stand-in server in stubs/: not the real server.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonParser;

public interface IChatBaseComponent {

	String getText();

	class ChatSerializer {

		/** Reads the text of a JSON chat component such as {"text": "..."}. */
		public static IChatBaseComponent a(String json) {
			String text = JsonParser.parseString(json).getAsJsonObject().get("text").getAsString();
			return () -> text;
		}
	}
}
