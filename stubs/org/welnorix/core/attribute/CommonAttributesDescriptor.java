/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.core.attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.welnorix.core.Document;

/** Sets the attributes every component shares. */
public class CommonAttributesDescriptor {

    public static AttributeBuilder attributeBuilder(Map<String, Object> attributes) {
        return new AttributeBuilder(attributes);
    }

    /** Puts attributes into a request's map. */
    public static class AttributeBuilder {

        private final org.carrot2.core.attribute.CommonAttributesDescriptor.AttributeBuilder carrot;

        AttributeBuilder(Map<String, Object> attributes) {
            carrot = org.carrot2.core.attribute.CommonAttributesDescriptor.attributeBuilder(attributes);
        }

        public AttributeBuilder documents(List<Document> documents) {
            List<org.carrot2.core.Document> list = new ArrayList<org.carrot2.core.Document>();
            for (Document d : documents) {
                list.add(Document.carrot(d));
            }
            carrot.documents(list);
            return this;
        }
    }
}
