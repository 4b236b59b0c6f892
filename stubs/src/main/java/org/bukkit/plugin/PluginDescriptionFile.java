// Stand-in for the Paper server API, which no registry here serves: a plugin.yml as read.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml with no checks, so a missing name, version or main becomes the string "null",
 * where Bukkit throws InvalidDescriptionException.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = new Yaml().load(stream);
        this.name = String.valueOf(yaml.get("name"));
        this.version = String.valueOf(yaml.get("version"));
        this.main = String.valueOf(yaml.get("main"));
        Object authors = yaml.containsKey("authors") ? yaml.get("authors") : yaml.get("author");
        this.authors = authors == null ? List.of()
                : authors instanceof List<?> list ? (List<String>) list : List.of(authors.toString());
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getAuthors() { return authors; }
}
