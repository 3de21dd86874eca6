// Minecraft server stand-in: not served here.
package net.minecraft.server.v1_8_R3;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class IChatBaseComponent{

    private final JsonElement json;

    IChatBaseComponent(JsonElement json){
        this.json = json;
    }

    @Override
    public String toString(){
        // Returns the raw JSON text, unlike the real component's toString.
        return json.toString();
    }

    public static class ChatSerializer{

        /** Malformed text throws. */
        public static IChatBaseComponent a(String text) throws IOException{
            return new IChatBaseComponent(new Gson().getAdapter(JsonElement.class).fromJson(text));
        }
    }
}
