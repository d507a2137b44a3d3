/*
 * Jersey application setup that registers the three controller classes and a Jackson JSON
 * provider. The two overrides also share static state: getClasses may flip
 * WordCloudController.toggle, and getSingletons raises BaseCollection.counter when that flag is
 * set, so the order in which the framework calls them matters.
 */
package com.dalteria.web;

import com.dalteria.index.BaseCollection;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

/**
 * Jersey service configuration class
 */
public class RestService extends Application {

	@Override
	public Set<Class<?>> getClasses() {		
		Set<Class<?>> services = new HashSet<Class<?>>();
		// The negated flag is captured first but stored only when BaseCollection.counter is
		// nonzero.
		boolean toggle=!WordCloudController.toggle;
		services.add(CollectionController.class);
		services.add(CustomCollectionController.class);
		services.add(WordCloudController.class);
		if(BaseCollection.counter!=0)
			WordCloudController.toggle=toggle;
		return services; 
	}
	
	@Override 
	public Set<Object> getSingletons() {
		boolean toggle=WordCloudController.toggle;
		Set<Object> singletons = new HashSet<Object>();		
		ObjectMapper mapper = new ObjectMapper();
	    // The pair consults JAXB annotations first and falls back to Jackson's own annotations.
	    AnnotationIntrospector introspector =
	        new AnnotationIntrospector.Pair(
	            new JaxbAnnotationIntrospector(),
	            new JacksonAnnotationIntrospector());
	    mapper.getDeserializationConfig()
	        .setAnnotationIntrospector(introspector);
	    mapper.getSerializationConfig()
	        .setAnnotationIntrospector(introspector);
	    JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
	    provider.setMapper(mapper);	    
		singletons.add(provider);
		// The flag was read before the provider was built, so this reflects its value at entry.
		if(toggle)
			BaseCollection.counter++;
		return singletons;
	}

}
