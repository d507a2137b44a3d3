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

class CategoryTransformerCache
{
    private Map cache;
    final CategoryServlet servlet;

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

		CategoryTemplateEntry cachetemplateentry = null;
        long l;
        try
        {
            URLConnection urlconnection = servletcontext.getResource(s).openConnection();
            l = urlconnection.getLastModified();
            cachetemplateentry = (CategoryTemplateEntry)cache.get(s);
            if(cachetemplateentry != null && l > cachetemplateentry.lastModified)
                cachetemplateentry = null;
            if(cachetemplateentry == null)
            {
                StreamSource streamsource = new StreamSource(servletcontext.getResourceAsStream(s));
                TransformerFactoryImpl transformerfactoryimpl = new TransformerFactoryImpl();
                Templates templates = transformerfactoryimpl.newTemplates(streamsource);
                cachetemplateentry = new CategoryTemplateEntry(this, l,templates);
                cache.put(s, cachetemplateentry);
            }
        }
        catch(MalformedURLException ex)
        {
        	throw new TransformerConfigurationException(ex);
        }
        catch(IOException ex)
        {
        	throw new TransformerConfigurationException(ex);
        }
        return cachetemplateentry.templates.newTransformer();
    }

	public CategoryTransformerCache(CategoryServlet s1)
    {
        super();
	    servlet = s1;
        cache = new HashMap();
    }
}
