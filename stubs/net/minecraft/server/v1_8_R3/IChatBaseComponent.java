package net.minecraft.server.v1_8_R3;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Minecraft 1.8's chat component: the text of a JSON text component.
 */
public class IChatBaseComponent {

    private final String text;

    private IChatBaseComponent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Bare text here; Minecraft's components print their style too.
        return text;
    }

    public static class ChatSerializer {

        /**
         * Makes a component of JSON such as {"text":"..."}; JSON is read as YAML, of which it is a part.
         */
        public static IChatBaseComponent a(String json) {
            Map<?, ?> component = new Yaml().load(json);
            return new IChatBaseComponent(String.valueOf(component.get("text")));
        }
    }
}
