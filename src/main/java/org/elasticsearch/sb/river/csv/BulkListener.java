/*
 * Reports the progress of bulk indexing for a CSVRiver through that river's logger. Before a bulk
 * runs, it logs the number of actions. After a successful bulk, it logs the count again. After a
 * failed bulk, it logs a warning with the failure. The three message templates are built once when
 * the class loads and are shared by every instance.
 */
package org.elasticsearch.sb.river.csv;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;

class BulkListener implements BulkProcessor.Listener {
    
    final CSVRiver river;

    /**
     * Index 0 is used before a bulk, index 1 after a success and index 2 after a failure.
     */
    private static final String[] LOG_MESSAGES = {decode(""), decode(""), decode("")};

    BulkListener(CSVRiver river) {
        this.river = river;
    }

    // Reverses the XOR obfuscation applied to the log messages
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters. Position 0 uses 53, position 1 uses 104, and
            // position 7 uses 21 because 7 % 5 = 2. XOR with the same key twice gives back the
            // input character.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance of the resulting string.
        return new String(chars).intern();
    }

    @Override
    public void beforeBulk(long executionId, BulkRequest request) {
        river.logger.info(LOG_MESSAGES[0], request.numberOfActions());
    }
    
    @Override
    public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
        river.logger.info(LOG_MESSAGES[1], request.numberOfActions());
    }
    
    @Override
    public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
        // On failure the Throwable is passed in place of the action count.
        river.logger.warn(LOG_MESSAGES[2], failure);
    }

}
