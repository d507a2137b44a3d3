package org.elasticsearch.sb.river.mongodb;

/**
 * A position in a Mongo oplog, as the river's shards record it.
 */
public abstract class Timestamp<T> {
}
