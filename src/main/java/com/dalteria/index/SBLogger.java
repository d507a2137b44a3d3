/*
 * Wraps a log4j Logger so that every call can be switched off by the static disabled flag, which
 * each method checks before touching the logger. The wrapper's class name is passed to log4j as
 * the caller boundary, so reported locations point past this class.
 */
package com.dalteria.index;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SBLogger {
	static boolean disabled=false;
	static String catClassName=SBLogger.class.getName();
	private Logger logger;
	static public int logCount=0;
	
	/**
	 * When disabled is true at construction, logger stays null, so disabled must not be set back
	 * to false while that instance is in use.
	 */
	public SBLogger(String catName)
	{
		if(!disabled)
			logger=Logger.getLogger(catName);
	}
	public boolean isDebugEnabled()
	{
		return (disabled)?false:logger.isDebugEnabled();
	}
	
	public void debug(Object msg)
	{
		if(!disabled)logger.log(catClassName,Level.DEBUG,msg,null);
	}
	
	public void debug(Object msg, Throwable t) {
		if(!disabled)logger.log(catClassName,Level.DEBUG,msg,t);
	}
	
	public void info(Object msg)
	{
		if(!disabled)
			logger.log(catClassName,Level.INFO,msg,null);
	}
	
	public void info(Object msg, Throwable t) {
		if (!disabled)
			logger.log(catClassName,Level.INFO,msg, t);
	}
	
	public void error(Object msg) {
		if (!disabled)
			logger.log(catClassName,Level.ERROR,msg,null);
	}
	
	public void error(Object msg, Throwable t) {
		if (!disabled)	logger.log(catClassName,Level.ERROR,msg, t);
	}
}
