/*
 * Keeps compiled XSLT stylesheets per servlet-context path and gives each caller a new Transformer
 * built from them. newTransformer compares the resource's last-modified time with the cached entry
 * and recompiles through the Saxon factory when the file is newer, while flush and flushAll drop
 * entries so the next request recompiles. flushAll, flush and newTransformer all synchronize on
 * this object, so the shared map is only touched under that lock.
 */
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

	public synchronized void flush(String path)
    {
        cache.remove(path);
    }

	public synchronized Transformer newTransformer(String path, ServletContext context)
        throws TransformerConfigurationException
    {

		CategoryTemplateEntry entry = null;
        long lastModified;
        try
        {
            URLConnection connection = context.getResource(path).openConnection();
            lastModified = connection.getLastModified();
            entry = (CategoryTemplateEntry)cache.get(path);
            // An entry is stale only when the resource time is strictly later; URLConnection
            // reports 0 for an unknown time, so such a resource stays cached until flushed.
            if(entry != null && lastModified > entry.lastModified)
                entry = null;
            if(entry == null)
            {
                StreamSource source = new StreamSource(context.getResourceAsStream(path));
                TransformerFactoryImpl factory = new TransformerFactoryImpl();
                Templates templates = factory.newTemplates(source);
                entry = new CategoryTemplateEntry(this, lastModified,templates);
                cache.put(path, entry);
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
        // The compiled Templates stay shared, but each call gets its own Transformer, since one
        // Transformer is not meant for concurrent use.
        return entry.templates.newTransformer();
    }

	public CategoryTransformerCache(CategoryServlet servlet)
    {
        super();
	    this.servlet = servlet;
        cache = new HashMap();
    }
}
