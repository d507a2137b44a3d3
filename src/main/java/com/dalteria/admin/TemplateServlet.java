package com.dalteria.admin;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * TemplateServlet lists the available template files and saves the template and result settings.
 *
 */
public class TemplateServlet extends HttpServlet {
		/**
	 * Variable to store template folder
	 */
	private String templateDir = "";
	/**
	 * Init method which resolves the template folder
	 * @throws ServletException
	 */
	@Override
	public void init() throws ServletException  {
		templateDir = getServletContext().getRealPath(strings[0]);
	}
	/**
	 * Handles POST requests
	 * @param req Request
	 * @param resp Response
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		doGetOrPost(req, resp);
	}
	/**
	 * Handles GET requests
	 * @param req Request
	 * @param resp Response
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		doGetOrPost(req, resp);
	}
	/**
	 * Generic method to handle requests in the template servlet.
	 * @param req Request
	 * @param resp Response
	 */
	public void doGetOrPost(HttpServletRequest req, HttpServletResponse resp) {  
		try {  
			// set up encoding
			try {
				req.setCharacterEncoding(strings[5]);  
				resp.setCharacterEncoding(strings[5]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CollectionManager manager = CollectionManager.getInstance();
			HttpSession session = req.getSession(true);
			String sub = req.getParameter(strings[4]); 
			if(sub == null)
				sub = ""; 
			if (sub.equals(strings[2])) {  
				//Save Settings
				saveSettings(req);
				//Save template
				saveTemplate(req);
			}

			// List the template files in the template folder
			String templates[] = new File(templateDir).list(new TemplateFileFilter());
			
			session.setAttribute(strings[1], manager.getDefaultTemplate());			
			session.setAttribute(strings[3], templates);
			
		} catch (Exception e) { 
			e.printStackTrace();
		} 
	}
	/**
	 * Method to save the result settings from the request.
	 */
	private void saveSettings(HttpServletRequest req) {
		CollectionManager manager = CollectionManager.getInstance();  
		String title = req.getParameter(strings[9]);  
		if(title == null)   title = "";  
		String remoteTitle = req.getParameter(strings[16]);  
		String url = req.getParameter(strings[7]);  
		String sortable = req.getParameter(strings[15]);  
		String sort = req.getParameter(strings[10]);  
		if(remoteTitle == null)   remoteTitle = "";  
		if(url == null)   url = "";  
		if(sort == null)   sort = "";  
		String filter = req.getParameter(strings[14]);  
		if(filter == null)   filter = strings[12];  
		if(sortable == null)   sortable = strings[13];  
		String lang = req.getParameter(strings[8]);  
		if(lang == null)   lang = strings[12];  
		Properties config = new Properties();
		config.setProperty(strings[9], title);  
		config.setProperty(strings[16], remoteTitle);  
		config.setProperty(strings[7], url);  
		config.setProperty(strings[10], sort);  
		config.setProperty(strings[14], filter);  
		config.setProperty(strings[8], lang);  
		config.setProperty(strings[15], sortable);  
		manager.updateResultSettings(config);  
	}

	/**
	 * Method to save the template settings.
	 */
	private void saveTemplate(HttpServletRequest req) {
		CollectionManager manager = CollectionManager.getInstance();
		String template = req.getParameter(strings[6]);
		if(template == null)
			template = "";
		if(template.equals(""))
			return;
		//Set the template in the config file.
		ConfigFile.setTemplate(template);
		//Store it as the default template
		manager.setDefaultTemplate(template);
	}

	private static final String[] strings;
	// Decodes the obfuscated string table
	static {
		String[] tmp = new String[17];
		int[] key = {80, 121, 108, 2, 108};
		for (int j = 0; j < tmp.length; j++) {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ key[i % 5]);
			tmp[j] = new String(chars).intern();
		}
		strings = tmp;
	}
}
