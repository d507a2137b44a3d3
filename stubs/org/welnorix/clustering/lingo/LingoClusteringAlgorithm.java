/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.clustering.lingo;

/** The Lingo clustering algorithm. */
public class LingoClusteringAlgorithm {
}
