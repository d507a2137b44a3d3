/*
 * Describes a MongoDB deployment. It records whether connections go through a mongos router and
 * lists each shard with its name, replica server addresses and latest oplog timestamp. Every value
 * is set once in a constructor and returned exactly as it was stored, with the lists kept by
 * reference.
 */
package org.elasticsearch.sb.river.mongodb;

import com.mongodb.ServerAddress;

import java.util.List;

public class MongoConfig {
    
    private boolean mongos;
    private final List<Shard> shards;
    
    public MongoConfig(boolean mongos, List<Shard> shards) {
        this.mongos = mongos;
        this.shards = shards;
    }
    
    public List<Shard> getShards() {
        return shards;
    }
    
    public boolean isMongos() {
        return mongos;
    }

    public static class Shard {
        
        private final String name;
        private final List<ServerAddress> replicas;
        /**
         * The wildcard lets a shard hold a Timestamp of any type parameter.
         */
        private final Timestamp<?> latestOplogTimestamp;
        
        public Shard(String name, List<ServerAddress> replicas, Timestamp<?> latestOplogTimestamp) {
            this.name = name;
            this.replicas = replicas;
            this.latestOplogTimestamp = latestOplogTimestamp;
        }
        
        public String getName() {
            return name;
        }
        
        public List<ServerAddress> getReplicas() {
            return replicas;
        }
        
        public Timestamp<?> getLatestOplogTimestamp() {
            return latestOplogTimestamp;
        }
    }
}
