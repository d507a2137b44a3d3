/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.core;

/** Makes controllers. */
public class ControllerFactory {

    /** @return a controller that pools its components and caches the output of the given kinds */
    public static Controller createCachingPooling(Class<?>... cachedComponents) {
        return new Controller(org.carrot2.core.ControllerFactory.createCachingPooling(Controller.carrot(cachedComponents)));
    }
}
