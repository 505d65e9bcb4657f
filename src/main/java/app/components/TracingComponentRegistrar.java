/*
 * Wraps every named component from a registrar so that creating its instance runs between
 * AudioTask.beginSection with that name and AudioTask.endSection. Unnamed components are passed
 * through unchanged, and the list keeps the registrar's order.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import components.ByteCodec;
import components.Component;
import components.ComponentProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentProcessor {
  @Override
  public List<Component<?>> getComponents(ComponentRegistrar registrar) {
    List<Component<?>> tracedComponents = new ArrayList<>();

    for (Component<?> component : registrar.getComponents()) {
      String traceTag = component.getName();
      Component<?> tracedComponent = component;
      if (traceTag != null) {
        tracedComponent = component.withFactory((container) -> instantiateWithTrace(traceTag, component, container));
      }

      tracedComponents.add(tracedComponent);
    }

    return tracedComponents;
  }

  private static Object instantiateWithTrace(
      String tag, Component<?> component, ByteCodec container) {
    try {
      AudioTask.beginSection(tag);
      return component.getFactory().create(container);
    } finally {
      AudioTask.endSection();
    }
  }
}
