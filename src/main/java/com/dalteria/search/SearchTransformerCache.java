package com.dalteria.search;

import com.icl.saxon.TransformerFactoryImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

class SearchTransformerCache
{
	final SearchServlet servlet;
    private Map<String, SearchTemplateEntry> cache;

    public synchronized void flushAll()
    {
        cache.clear();
    }
	public synchronized void flush(String s)
    {
        cache.remove(s);

    }
	public synchronized Transformer newTransformer(String s, ServletContext servletcontext)
        throws TransformerConfigurationException
    {

		SearchTemplateEntry cachetemplateentry = null;
		long last;
        try
        {
            URLConnection urlconnection = servletcontext.getResource(s).openConnection();
            last = urlconnection.getLastModified();
            cachetemplateentry = cache.get(s);
            if(cachetemplateentry != null && last > cachetemplateentry.lastModified)
                cachetemplateentry = null;
        	if(cachetemplateentry == null)
            {
	            StreamSource streamsource = new StreamSource(servletcontext.getResourceAsStream(s));
	            TransformerFactoryImpl transformerfactoryimpl =  new TransformerFactoryImpl();
	            Templates templates = transformerfactoryimpl.newTemplates(streamsource);
	            cachetemplateentry = new SearchTemplateEntry(this, last, templates);
	            cache.put(s, cachetemplateentry);
            }
        }
        catch(MalformedURLException malformedurlexception)
        {
        	throw new TransformerConfigurationException(malformedurlexception);
        }
        catch(IOException ioexception1)
        {
        	throw new TransformerConfigurationException(ioexception1);
        }
        return cachetemplateentry.templates.newTransformer();
    }

	public SearchTransformerCache(SearchServlet s1)
    {
        super();
	    servlet = s1;
        cache = new HashMap<String, SearchTemplateEntry>();
    }
}
