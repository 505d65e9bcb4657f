package app.state;

/**
 * Base event that every BaseFragment subscribes to, so that each can register.
 */
public class MainThreadEvent {
}
