package plugin;

/**
 * A module that plugs into the H5 page and wants to set itself up when the page's WebView is made.
 * H5Activity finds one through ServiceLoader (META-INF/services/plugin.PluginInitializer); the page
 * works without one.
 */
public interface PluginInitializer {
    void init();
}
