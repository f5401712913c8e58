/*
 * Turns a ComponentRegistrar into a raw list of components.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface RegistrarProcessor {
    List getComponents(ComponentRegistrar componentRegistrar);
}
