/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.core;

import java.util.Map;

import org.carrot2.core.ProcessingResult;
import org.welnorix.clustering.lingo.LingoClusteringAlgorithm;

/** Runs the processing components on the attributes of a request. */
public class Controller {

    private final org.carrot2.core.Controller carrot;

    Controller(org.carrot2.core.Controller carrot) {
        this.carrot = carrot;
        carrot.init();
    }

    public ProcessingResult process(Map<String, Object> attributes, Class<?>... components) {
        return carrot.process(attributes, carrot(components));
    }

    @SuppressWarnings("unchecked")
    static Class<? extends org.carrot2.core.IProcessingComponent>[] carrot(Class<?>[] components) {
        Class<? extends org.carrot2.core.IProcessingComponent>[] result = new Class[components.length];
        for (int i = 0; i < components.length; i++) {
            if (components[i] == IDocumentSource.class) {
                result[i] = org.carrot2.core.IDocumentSource.class;
            } else if (components[i] == LingoClusteringAlgorithm.class) {
                result[i] = org.carrot2.clustering.lingo.LingoClusteringAlgorithm.class;
            } else {
                throw new IllegalArgumentException("no such component: " + components[i]);
            }
        }
        return result;
    }
}
