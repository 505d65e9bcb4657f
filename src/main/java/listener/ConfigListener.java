package listener;

/**
 * Handed to AppConfig.setListener at start; it declares no callbacks.
 */
public interface ConfigListener {
}
