/*
 * Acts as a NativeCrashlyticsApi before the real native implementation exists, forwarding to a
 * component that DeferredComponent delivers later. The constructor registers a callback that
 * stores the provided implementation in an atomic reference. Until that happens, session-file
 * queries get a shared object whose getters all return null, and the boolean checks return false.
 * Opening a session is never forwarded directly: it is registered with whenAvailable and runs
 * against the provider's implementation once the component arrives.
 */
package nativecrash.bridge;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import inject.ComponentProvider;
import inject.DeferredComponent;
import session.SessionData;

public final class NativeCrashlyticsBridge implements NativeCrashlyticsApi {
  private static final SessionFileSet NO_OP_SESSION_FILES = new NoOpSessionFiles();

  /**
   * Written from the whenAvailable callback and read by every query, possibly on other threads, so
   * an AtomicReference gives readers the stored value.
   */
  private final AtomicReference<NativeCrashlyticsApi> sessionFilesRef = new AtomicReference<>(null);

  private final DeferredComponent<NativeCrashlyticsApi> nativeComponent;

  public NativeCrashlyticsBridge(DeferredComponent<NativeCrashlyticsApi> component) {
    this.nativeComponent = component;

    nativeComponent.whenAvailable(this::onNativeComponentReady);
  }

  private void onNativeComponentReady(ComponentProvider<NativeCrashlyticsApi> provider) {
    Logger.getLogger().debug("Crashlytics native component now available.");
    sessionFilesRef.set(provider.get());
  }

  private static void openNativeSessionDeferred(
      String sessionId,
      String crashlyticsSessionId,
      long startedAtSeconds,
      SessionData sessionData,
      ComponentProvider<NativeCrashlyticsApi> provider) {
    // Takes the implementation from the provider rather than from sessionFilesRef, so it does not
    // depend on the order in which the two whenAvailable callbacks run.
    provider.get().openSession(sessionId, crashlyticsSessionId, startedAtSeconds, sessionData);
  }

  @Override
  public SessionFileSet getSessionFiles(String sessionId) {
    NativeCrashlyticsApi impl = sessionFilesRef.get();
    // Callers get an object whose getters return null, never a null file set.
    return impl == null ? NO_OP_SESSION_FILES : impl.getSessionFiles(sessionId);
  }

  @Override
  public boolean hasNativeComponent() {
    NativeCrashlyticsApi impl = sessionFilesRef.get();
    return impl != null && impl.hasNativeComponent();
  }

  @Override
  public boolean hasNativeSession(String sessionId) {
    NativeCrashlyticsApi impl = sessionFilesRef.get();
    return impl != null && impl.hasNativeSession(sessionId);
  }

  @Override
  public void openSession(
      String sessionId,
      String crashlyticsSessionId,
      long startedAtSeconds,
      SessionData sessionData) {
    Logger.getLogger().info("Deferring native open session: " + sessionId);
    nativeComponent.whenAvailable(
        provider ->
            openNativeSessionDeferred(
                sessionId, crashlyticsSessionId, startedAtSeconds, sessionData, provider));
  }

  private static final class NoOpSessionFiles implements SessionFileSet {
    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public CrashlyticsReport.a_2 getSessionReport() {
      return null;
    }

    @Override
    public File getEventsFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }
  }
}
