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

class EmailTransformerCache
{
	final EmailServlet servlet;
    private Map cache;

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

		EmailTemplateEntry cachetemplateentry;
        long d;
        try
        {
            URLConnection urlconnection = servletcontext.getResource(s).openConnection();
            d = urlconnection.getLastModified();
            cachetemplateentry = (EmailTemplateEntry)cache.get(s);
            if(cachetemplateentry != null && d > cachetemplateentry.lastModified)
                cachetemplateentry = null;
            if(cachetemplateentry == null)
            {
            	StreamSource streamsource = new StreamSource(servletcontext.getResourceAsStream(s));
                TransformerFactoryImpl transformerfactoryimpl = new TransformerFactoryImpl();
                Templates templates = transformerfactoryimpl.newTemplates(streamsource);
                cachetemplateentry = new EmailTemplateEntry(this, d,templates);
                cache.put(s, cachetemplateentry);
            }
        }
        catch(MalformedURLException malformedurlexception)
        {
        	throw new TransformerConfigurationException(malformedurlexception);
        }
        catch(IOException ioexception)
        {
        	throw new TransformerConfigurationException(ioexception);
        }
        return cachetemplateentry.templates.newTransformer();
    }

	public EmailTransformerCache(EmailServlet s1)
    {
        super();
	    servlet=s1;
        cache = new HashMap();
    }
}
